/*
 * Holds one test result with a display color, a timestamp, a result index and its range, text, a
 * note and four measured doubles, saved as JSON without the timestamp. getJsonString calls
 * setColor first, so the saved color always follows psa_result_index and index_range. setMyRecord
 * reads the saved color back as it is.
 */
package com.zalrelix.common.dataclass;

import com.zalrelix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPSARecord {

    public int color;
    public long ts;
    public int index_range;
    public int psa_result_index;
    public String psa_result_string;
    public String note;

    public double areaMax;
    public double areaAll;
    public double delta;
    public double cv;

    public MyPSARecord() {
        color = R.color.black;
        ts = 0;
        // index_range 3 with psa_result_index -2 means a new record is serialized as black.
        index_range = 3;
        psa_result_index = -2;
        psa_result_string = "";
        note = "";

        areaMax = 0;
        areaAll = 0;
        delta = 0;
        cv = 0;
    }

    public void setMyRecord(long ts, String json_string) {
        try {
            JSONObject r_jsonObject = new JSONObject(json_string);

            this.ts = ts;

            this.color = r_jsonObject.getInt("color");
            this.index_range = r_jsonObject.getInt("index_range");
            this.psa_result_index = r_jsonObject.getInt("psa_result_index");
            this.psa_result_string = r_jsonObject.getString("psa_result_string");
            this.note = r_jsonObject.getString("note");

            this.areaMax = r_jsonObject.getDouble("areaMax");
            this.areaAll = r_jsonObject.getDouble("areaAll");
            this.delta = r_jsonObject.getDouble("delta");
            this.cv = r_jsonObject.getDouble("cv");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Traced with index_range 3: index -2 gives black, 0 gives green, 1 gives orange, and 2 gives
     * red because 2 + 1 equals the range. Any other positive index, such as 5, also gives orange.
     */
    public void setColor() {

        if(this.psa_result_index<0) {
            this.color = R.color.black;
        }
        else if(this.psa_result_index == 0) {
            this.color = R.color.green;
        } else {
            if( (this.psa_result_index + 1) == this.index_range ) {
                this.color = R.color.red;
            } else {
                this.color = R.color.orange;
            }
        }
    }

    public String getJsonString() {

        JSONObject r_jsonObject = new JSONObject();

        setColor();
        try {
            r_jsonObject.put("color", this.color);
            r_jsonObject.put("index_range", this.index_range);
            r_jsonObject.put("psa_result_index", this.psa_result_index);
            r_jsonObject.put("psa_result_string", this.psa_result_string);
            r_jsonObject.put("note",this.note);

            r_jsonObject.put("areaMax",this.areaMax);
            r_jsonObject.put("areaAll",this.areaAll);
            r_jsonObject.put("delta",this.delta);
            r_jsonObject.put("cv",this.cv);

        } catch (JSONException e) {
            e.printStackTrace();
            // When a put fails, the exception message is returned in place of JSON, so callers
            // receive a string that is not JSON.
            return e.getMessage().toString();
        }

        return r_jsonObject.toString();
    }
}
