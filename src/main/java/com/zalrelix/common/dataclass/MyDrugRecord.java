/*
 * Describes one drug entry and round-trips all five fields through JSON. getJsonString uses the
 * field names as keys, and the String overload of setMyDailyDrugRecord reads the same keys back.
 */
package com.zalrelix.common.dataclass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDrugRecord {
    public int drugtype_id;
    public String drugtype;
    public int drugid;
    public String drugname;
    public int drugvolume;

    /**
     * drugid starts at -1 while the other numbers start at 0; the strings start empty.
     */
    public MyDrugRecord() {
        drugtype_id = 0;
        drugtype = "";

        drugid = -1;
        drugname = "";
        drugvolume = 0;
    }

    public void setMyDailyDrugRecord(int drugtype_id, String drugtype, int drugid, String drugname, int drugvolume) {
        this.drugtype_id = drugtype_id;
        this.drugtype = drugtype;

        this.drugid = drugid;
        this.drugname = drugname;
        this.drugvolume = drugvolume;
    }

    /**
     * Fields are assigned in order, so a missing or wrongly typed key stops the copy at that
     * point: earlier fields hold the new values, later ones keep their old values, and the
     * exception is only printed.
     */
    public void setMyDailyDrugRecord(String json_string) {
        try {
            JSONObject r_jsonObject = new JSONObject(json_string);

            this.drugtype_id = r_jsonObject.getInt("drugtype_id");
            this.drugtype = r_jsonObject.getString("drugtype");

            this.drugid = r_jsonObject.getInt("drugid");
            this.drugname = r_jsonObject.getString("drugname");
            this.drugvolume = r_jsonObject.getInt("drugvolume");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonString() {

        JSONObject r_jsonObject = new JSONObject();

        try {
            r_jsonObject.put("drugtype_id", this.drugtype_id);
            r_jsonObject.put("drugtype", this.drugtype);

            r_jsonObject.put("drugid", this.drugid);
            r_jsonObject.put("drugname", this.drugname);
            r_jsonObject.put("drugvolume", this.drugvolume);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r_jsonObject.toString();
    }
}
