/*
 * Stores a diary text with a timestamp and converts it to and from JSON with the single key
 * "diary". The timestamp is never written to the JSON; callers keep it separately and pass it back
 * to setMyRecord.
 */
package com.zalrelix.common.dataclass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDiaryRecord {

    private long ts;
    public String r_diary;

    public MyDiaryRecord() {
        ts = 0;
        r_diary = "hello world";
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getTs() {
        return ts;
    }

    /**
     * If the string parses but has no "diary" key, ts has already been updated while r_diary keeps
     * its old value.
     */
    public void setMyRecord(long ts, String json_string) {
        try {
            JSONObject r_jsonObject = new JSONObject(json_string);

            this.ts = ts;
            this.r_diary = r_jsonObject.getString("diary");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getJsonString(String str_diary) {

        JSONObject r_jsonObject = new JSONObject();

        try {
            r_jsonObject.put("diary", str_diary);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r_jsonObject.toString();
    }
}
