/*
 * Holds a meal entry of name, unit and volume and round-trips it through JSON, using the field
 * names as keys. The String overload of setMyDailyMealRecord reads what getJsonString writes.
 */
package com.zalrelix.common.dataclass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMealRecord {

    public String mealname;
    public int mealunit;
    public int mealvolume;

    public MyMealRecord() {
        mealname = "";
        mealunit = 0;
        mealvolume = 0;
    }

    public void setMyDailyMealRecord(String mealname, int mealunit, int mealvolume) {
        this.mealname = mealname;
        this.mealunit = mealunit;
        this.mealvolume = mealvolume;
    }

    /**
     * Keys are read in the order mealname, mealunit, mealvolume. A failure at one key leaves that
     * field and those after it unchanged, and the exception is printed rather than thrown.
     */
    public void setMyDailyMealRecord(String json_string) {
        try {
            JSONObject r_jsonObject = new JSONObject(json_string);

            this.mealname= r_jsonObject.getString("mealname");
            this.mealunit = r_jsonObject.getInt("mealunit");
            this.mealvolume = r_jsonObject.getInt("mealvolume");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonString() {

        JSONObject r_jsonObject = new JSONObject();

        try {
            r_jsonObject.put("mealname", this.mealname);
            r_jsonObject.put("mealunit", this.mealunit);
            r_jsonObject.put("mealvolume", this.mealvolume);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r_jsonObject.toString();
    }
 }
