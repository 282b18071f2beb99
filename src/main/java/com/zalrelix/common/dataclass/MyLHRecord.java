/*
 * Holds one test record with a color resource, a timestamp, a value, and a result index with its
 * text, saved as JSON without the timestamp. getJsonString recomputes color from lhvalue and
 * lh_result_index before writing, so the saved color always matches them. setMyRecord reads the
 * color back as it was saved.
 */
package com.zalrelix.common.dataclass;

import com.zalrelix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLHRecord {

    public int color;
    public long ts;
    public int lhvalue;
    public int lh_result_index;
    public String lh_result_string;

    /**
     * Defaults mark an empty record: lhvalue -1 and index -2, which getJsonString turns into
     * black.
     */
    public MyLHRecord() {
        color = R.color.white;
        ts = 0;
        lhvalue = -1;
        lh_result_index = -2;
        lh_result_string = "TEST_RESULT_INVALID";
    }

    public void setMyRecord(long ts, String json_string) {
        try {
            JSONObject r_jsonObject = new JSONObject(json_string);

            this.ts = ts;

            this.color = r_jsonObject.getInt("color");
            this.lhvalue = r_jsonObject.getInt("lhvalue");
            this.lh_result_index = r_jsonObject.getInt("lh_result_index");
            this.lh_result_string = r_jsonObject.getString("lh_result_string");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonString() {

        JSONObject r_jsonObject = new JSONObject();

        // A measured value is shown in black; otherwise the color follows the test result
        if(this.lhvalue != -1 ) {
            this.color = R.color.black;
        }
        else {
            // Traced: lhvalue -1 with index -1 gives green, with index 0 gives red, and with the
            // default -2 or any other index gives black.
            switch (this.lh_result_index) {
                case -1:
                    this.color = R.color.green;
                    break;
                case 0:
                    this.color = R.color.red;
                    break;
                default:
                    this.color = R.color.black;
                    break;
            }
        }

        try {
            r_jsonObject.put("color", this.color);
            r_jsonObject.put("lhvalue", this.lhvalue);
            r_jsonObject.put("lh_result_index", this.lh_result_index);
            r_jsonObject.put("lh_result_string", this.lh_result_string);

        } catch (JSONException e) {
            e.printStackTrace();
            // An empty string, not partial JSON, is returned when a put fails.
            return "";
        }

        return r_jsonObject.toString();
    }
}
