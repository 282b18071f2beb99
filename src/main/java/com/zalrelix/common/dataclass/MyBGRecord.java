/*
 * Holds one blood glucose reading parsed from JSON, with its timestamp, time period and test
 * equipment id. It derives display colour resource ids from the value, using bands set by the four
 * BG_BASE_VALUE thresholds. setMyRecord fills the colour fields as soon as the value is read.
 * calculateBGAverage parses daily records through setMyRecord and returns a record holding only
 * the averaged value.
 */
package com.zalrelix.common.dataclass;

import android.content.Context;

import com.zalrelix.R;
import com.zalrelix.common.db.MyDailyRecordsDB;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBGRecord {
	public static final float BG_BASE_VALUE1 = 4.0f;
	public static final float BG_BASE_VALUE2 = 4.3f;
	public static final float BG_BASE_VALUE3 = 7.0f;
	public static final float BG_BASE_VALUE4 = 10.0f;

	// text color
	public int mTextColor = R.color.black;
	// background color
	public int mBackgroundColor = R.color.green;

	// field
	public long ts = 0; // timestamp
	public int timeperiod = 0;
	// json format: "{\"testequip_id\":%d,
	// \"bloodglucose\":%f}"
	public int testequip_id = 0;
	public float bloodglucose = 0.0f;

	// functions
	public void setMyRecord(long ts, int timeperiod, String json_string) {
		JSONObject r_jsonObject;

		try {
			r_jsonObject = new JSONObject(json_string);
			// ts and timeperiod are set only after the JSON text parses. If a later key is
			// missing, they stay set while the value and colours keep their previous state.
			this.ts = ts;
			this.timeperiod = timeperiod;
			this.testequip_id = r_jsonObject.getInt("testequip_id");
			this.bloodglucose = (float) r_jsonObject
					.getDouble("bloodglucose");

			this.mTextColor = getBGTextColor(this.bloodglucose);
			this.mBackgroundColor = getBGBackgroundColor(this.bloodglucose);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getJsonString(int testequip_id, float bloodglucose) {
		JSONObject r_jsonObject = new JSONObject();

		try {
			r_jsonObject.put("testequip_id", testequip_id);
			r_jsonObject.put("bloodglucose", bloodglucose);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return r_jsonObject.toString();
	}

	/**
	 * calculate background color
	 */
	public static int getBGBackgroundColor(float bgvalue) {
		int r_color = R.color.transparent;

		// value < 4.0; 4.0 <= value < 4.3; 4.3 <= value < 7.0; 7.0 <= value <= 10.0; value > 10.0
		if (bgvalue < BG_BASE_VALUE1) {
			r_color = R.color.blue;
		} else if ((bgvalue >= BG_BASE_VALUE1) && (bgvalue < BG_BASE_VALUE2)) {
			r_color = R.color.lightblue;
		} else if ((bgvalue >= BG_BASE_VALUE2) && (bgvalue < BG_BASE_VALUE3)) {
			r_color = R.color.lightgreen;
		} else if ((bgvalue >= BG_BASE_VALUE3) && (bgvalue <= BG_BASE_VALUE4)) {
			r_color = R.color.yellow;
		} else if (bgvalue >= BG_BASE_VALUE4) {
			r_color = R.color.red;
		}

		return r_color;
	}

	/**
	 * calculate text color
	 */
	public static int getBGTextColor(float bgvalue) {
		int r_color = R.color.black;

		// value < 4.0; 4.0 <= value < 4.3; 4.3 <= value < 7.0; 7.0 <= value <= 10.0; value > 10.0
		if (bgvalue < BG_BASE_VALUE1) {
			r_color = R.color.white;
		} else if ((bgvalue >= BG_BASE_VALUE1) && (bgvalue < BG_BASE_VALUE2)) {
			r_color = R.color.black;
		} else if ((bgvalue >= BG_BASE_VALUE2) && (bgvalue < BG_BASE_VALUE3)) {
			r_color = R.color.black;
		} else if ((bgvalue >= BG_BASE_VALUE3) && (bgvalue <= BG_BASE_VALUE4)) {
			r_color = R.color.black;
		} else if (bgvalue >= BG_BASE_VALUE4) {
			r_color = R.color.white;
		}

		return r_color;
	}

	public String getResultString(Context context) {
		String str_1 = String.valueOf(bloodglucose)
				+ context.getResources().getString(R.string.info_txt_bgunit);
		return str_1;
	}

	public String getTestEquipString(Context context) {
		String[] str_testequip = context.getResources().getStringArray(
				R.array.testequip_strings);

		// Ids outside the string array fall back to a text with the raw id instead of throwing.
		if ((this.testequip_id >= 0) && (this.testequip_id < str_testequip.length)) {
			return str_testequip[this.testequip_id];
		} else {
			return "Unknown TestEquip," + this.testequip_id;
		}
	}

	/**
	 * calculate the average blood glucose of the records, rounded to two decimals
	 */
	public static MyBGRecord calculateBGAverage(MyDailyRecordsDB[] mydailyrecords) {
		// A null or empty input returns a record with value 0.0 and default colours.
		MyBGRecord r_bgrecord = new MyBGRecord();
		if((mydailyrecords!=null) && (mydailyrecords.length>0)) {
			MyBGRecord[] r_bgrecords = new MyBGRecord[mydailyrecords.length];
			
			for(int i=0;i<mydailyrecords.length;i++) {
				r_bgrecords[i] = new MyBGRecord();
				r_bgrecords[i].setMyRecord(mydailyrecords[i].getTs(), mydailyrecords[i].getTimePeriod(), mydailyrecords[i].getData());
				// A record whose JSON fails to parse adds 0 to the sum but still counts in the
				// divisor.
				r_bgrecord.bloodglucose += r_bgrecords[i].bloodglucose;
			}
			
			r_bgrecord.bloodglucose/=mydailyrecords.length;
			// Rounds to two decimals: an average of 5.456 becomes 545.6, rounds to 546, and comes
			// back as 5.46. The colour fields are not recomputed for the average.
			r_bgrecord.bloodglucose= (float) (Math.round(r_bgrecord.bloodglucose*100)/100.0);
			return r_bgrecord;
		} else {
			return r_bgrecord;
		}
	}

}
