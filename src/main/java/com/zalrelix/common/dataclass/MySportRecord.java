/*
 * Holds an exercise entry of type, unit and time and round-trips it through JSON, with the field
 * names as keys. The String overload of setMyDailySportRecord reads what getJsonString writes.
 */
package com.zalrelix.common.dataclass;

import org.json.JSONException;
import org.json.JSONObject;

public class MySportRecord {

    public String sporttype;
    public int sportunit;
    public int sporttime;

    public MySportRecord() {
        sporttype = "";
        sportunit = 0;
        sporttime = 0;
    }

    public void setMyDailySportRecord(String sporttype, int sportunit, int sporttime) {
        this.sporttype = sporttype;
        this.sportunit = sportunit;
        this.sporttime = sporttime;
    }

    /**
     * Fields are copied in key order. A missing or non-integer key stops the copy there, leaving
     * that field and later ones unchanged, and the exception is only printed.
     */
    public void setMyDailySportRecord(String json_string) {
        try {
            JSONObject r_jsonObject = new JSONObject(json_string);

            this.sporttype= r_jsonObject.getString("sporttype");
            this.sportunit = r_jsonObject.getInt("sportunit");
            this.sporttime = r_jsonObject.getInt("sporttime");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonString() {

        JSONObject r_jsonObject = new JSONObject();

        try {
            r_jsonObject.put("sporttype", this.sporttype);
            r_jsonObject.put("sportunit", this.sportunit);
            r_jsonObject.put("sporttime", this.sporttime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r_jsonObject.toString();
    }
 }
