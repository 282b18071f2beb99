/*
 * Keeps one record of a start date, end date, duration and a day number, plus a timestamp, and
 * round-trips it through JSON. Unlike the other records here, the timestamp travels inside the
 * JSON under "ts". The field lhovulation is stored under the key "lhvalue", and both
 * setMyRecord(String) and getJsonString use that key, so renaming it on one side alone would stop
 * saved data from being read. Dates are kept as plain strings, with no parsing or checking.
 */
package com.zalrelix.common.dataclass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMenstruationRecord {

    private long ts;
    private String startdate;
    private String enddate;
    private int mduration;
    private int lhovulation;


    /**
     * Public defaults of 5, 14 and 28 are exposed here; the constructor does not use them and sets
     * zero instead.
     */
    public static final int DEFAULT_MENSTRUATION_MDURATION = 5;
    public static final int DEFAULT_MENSTRUATION_LHOVULATION = 14;
    public static final int DEFAULT_MENSTRUATION_CYCLE = 28;

    public MyMenstruationRecord() {
        ts = 0;
        // Placeholder dates are "0000-00-00" strings rather than null, so a freshly built record
        // returns these strings from its getters.
        startdate = "0000-00-00";
        enddate = "0000-00-00";
        mduration = 0;
        lhovulation =0;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getTs() {
        return ts;
    }

    public void setMyRecord(long ts,
                            String startdate,
                            String enddate,
                            int mduration,
                            int lhovulation) {
        this.ts = ts;
        this.startdate = startdate;
        this.enddate = enddate;
        this.mduration = mduration;
        this.lhovulation = lhovulation;
    }

    public void setMyRecord(String json_string) {

        try {
            JSONObject r_jsonObject = new JSONObject(json_string);

            // If "ts" is present but a later key is missing, ts and the fields before the failure
            // are overwritten while the rest keep their previous values.
            this.ts = r_jsonObject.getLong("ts");
            this.startdate = r_jsonObject.getString("startdate");
            this.enddate = r_jsonObject.getString("enddate");
            this.mduration = r_jsonObject.getInt("mduration");
            this.lhovulation = r_jsonObject.getInt("lhvalue");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonString() {

        JSONObject r_jsonObject = new JSONObject();

        try {
            r_jsonObject.put("ts", this.ts);
            r_jsonObject.put("startdate", this.startdate);
            r_jsonObject.put("enddate", this.enddate);
            r_jsonObject.put("mduration", this.mduration);
            r_jsonObject.put("lhvalue", this.lhovulation);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r_jsonObject.toString();
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public int getMduration() {
        return mduration;
    }

    public void setMduration(int mduration) {
        this.mduration = mduration;
    }

    public int getLhovulation() {
        return lhovulation;
    }

    public void setLhovulation(int lhovulation) {
        this.lhovulation = lhovulation;
    }
}
