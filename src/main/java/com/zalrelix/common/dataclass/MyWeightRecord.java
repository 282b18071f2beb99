/*
 * Holds a height and weight with a timestamp. The static getJsonString builds the JSON from two
 * ints without needing an instance. setMyRecord reads that JSON back and takes the timestamp as a
 * separate argument, because the timestamp is not stored in the JSON.
 */
package com.zalrelix.common.dataclass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWeightRecord {

    private long ts;
    public int height;
    public int weight;

    public MyWeightRecord() {
        setTs(0);
        height = 0;
        weight = 0;
    }

    public void setMyRecord(long ts, String json_string) {
        try {
            JSONObject r_jsonObject = new JSONObject(json_string);

            // ts is set before the keys are read, so a parsed string that lacks "height" still
            // updates ts.
            this.ts = ts;
            this.height = r_jsonObject.getInt("height");
            this.weight = r_jsonObject.getInt("weight");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getJsonString(int height, int weight) {

        JSONObject r_jsonObject = new JSONObject();

        try {
            r_jsonObject.put("height", height);
            r_jsonObject.put("weight", weight);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r_jsonObject.toString();
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
