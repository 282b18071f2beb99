/*
 * Holds one blood pressure reading (systolic, diastolic and heart rate), parsed from or written to
 * JSON. getBPIndex grades systolic and diastolic separately into levels 0–5 and keeps the higher.
 * That one index drives the background colour, the text colour and the level text in
 * getBloodPressureResultString. setMyRecord sets the colour fields as soon as the values are read.
 * calculateBPAverage parses daily records the same way and averages all three numbers.
 */
package com.zalrelix.common.dataclass;

import android.content.Context;

import com.zalrelix.R;
import com.zalrelix.common.db.MyDailyRecordsDB;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBPRecord {
	/**
	 * The L constants grade diastolic pressure and the H constants grade systolic pressure in
	 * getBPIndex.
	 */
	public static final int BP_BASE_LVALUE1 = 80;
	public static final int BP_BASE_LVALUE2 = 85;
	public static final int BP_BASE_LVALUE3 = 89;
	public static final int BP_BASE_LVALUE4 = 99;
	public static final int BP_BASE_LVALUE5 = 109;
	public static final int BP_BASE_HVALUE1 = 120;
	public static final int BP_BASE_HVALUE2 = 130;
	public static final int BP_BASE_HVALUE3 = 139;
	public static final int BP_BASE_HVALUE4 = 159;
	public static final int BP_BASE_HVALUE5 = 179;

	public int mBPTextColor = R.color.black;
	public int mBPBackgroundColor = R.color.green;
	
	// field
	public long ts = 0; // timestamp
	public int systolicpressure = 0;
	public int diastolicpressure = 0;
	public int heartrate = 0;
	
	// functions
	public void setMyRecord(long ts, String json_string) {
		JSONObject r_jsonObject;
		
		try {
			r_jsonObject = new JSONObject(json_string);
			// ts is set only after the text parses. A missing key later on leaves the remaining
			// values and both colours unchanged.
			this.ts = ts;
			this.systolicpressure = r_jsonObject.getInt("systolicpressure");
			this.diastolicpressure = r_jsonObject.getInt("diastolicpressure");
			this.heartrate = r_jsonObject.getInt("heartrate");

			this.mBPTextColor = getBPTextColor(this.systolicpressure,
					this.diastolicpressure);
			this.mBPBackgroundColor = getBPBackgroundColor(
					this.systolicpressure, this.diastolicpressure);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the same three keys that setMyRecord reads, so the output can be parsed back.
	 */
	public String getJsonString() {
		JSONObject r_jsonObject = new JSONObject();
		
		try {
			r_jsonObject.put("systolicpressure", systolicpressure);
			r_jsonObject.put("diastolicpressure", diastolicpressure);
			r_jsonObject.put("heartrate", heartrate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return r_jsonObject.toString();
	}
	
	/**
	 * Static form that builds the same JSON text without an instance.
	 */
	public static String getJsonString(int systolicpressure, int diastolicpressure, int heartrate) {
		JSONObject r_jsonObject = new JSONObject();
		
		try {
			r_jsonObject.put("systolicpressure", systolicpressure);
			r_jsonObject.put("diastolicpressure", diastolicpressure);
			r_jsonObject.put("heartrate", heartrate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return r_jsonObject.toString();
	}
	
	public static int getBPIndex(int systolicpressure, int diastolicpressure) {
		int r_h_index = 0; // low
		// Systolic bands: below 120 is 0, 120–129 is 1, 130–139 is 2, 140–159 is 3, 160–179 is 4,
		// and above 179 is 5. A value of 139 or 159 falls in the lower band, because those
		// comparisons include their bound.
		if(systolicpressure<BP_BASE_HVALUE1) {
			r_h_index = 0;
		} else if((systolicpressure>=BP_BASE_HVALUE1) && (systolicpressure<BP_BASE_HVALUE2)) {
			r_h_index = 1;
		} else if((systolicpressure>=BP_BASE_HVALUE2) && (systolicpressure<=BP_BASE_HVALUE3)) {
			r_h_index = 2;
		} else if((systolicpressure>BP_BASE_HVALUE3) && (systolicpressure<=BP_BASE_HVALUE4)) {
			r_h_index = 3;
		} else if((systolicpressure>BP_BASE_HVALUE4) && (systolicpressure<=BP_BASE_HVALUE5)) {
			r_h_index = 4;
		} else if(systolicpressure>BP_BASE_HVALUE5) {
			r_h_index = 5;
		}
		
		int r_l_index = 0; // low
		// Diastolic bands: below 80 is 0, 80–84 is 1, 85–89 is 2, 90–99 is 3, 100–109 is 4, and
		// above 109 is 5.
		if(diastolicpressure<BP_BASE_LVALUE1) {
			r_l_index = 0;
		} else if((diastolicpressure>=BP_BASE_LVALUE1) && (diastolicpressure<BP_BASE_LVALUE2)) {
			r_l_index = 1;
		} else if((diastolicpressure>=BP_BASE_LVALUE2) && (diastolicpressure<=BP_BASE_LVALUE3)) {
			r_l_index = 2;
		} else if((diastolicpressure>BP_BASE_LVALUE3) && (diastolicpressure<=BP_BASE_LVALUE4)) {
			r_l_index = 3;
		} else if((diastolicpressure>BP_BASE_LVALUE4) && (diastolicpressure<=BP_BASE_LVALUE5)) {
			r_l_index = 4;
		} else if(diastolicpressure>BP_BASE_LVALUE5) {
			r_l_index = 5;
		}
		
		// The worse reading wins: 125/95 gives systolic level 1 and diastolic level 3, so the
		// index is 3.
		int r_index = Math.max(r_h_index, r_l_index);
		
		return r_index;
	}
	
	public static int getBPBackgroundColor(int systolicpressure, int diastolicpressure) {
		int r_color = R.color.transparent;
		
		int r_index = getBPIndex(systolicpressure, diastolicpressure);
		switch(r_index) {
		case 0:
			r_color = R.color.blue;
			break;
		case 1:
			r_color = R.color.lightblue;
			break;
		case 2:
			r_color = R.color.yellow;
			break;
		case 3:
			r_color = R.color.orange;
			break;
		case 4:
			r_color = R.color.darkorange;
			break;
		case 5:
			r_color = R.color.lightred;
			break;
		default: 
			break;
		}
		
		return r_color;
	}
	
	public static int getBPTextColor(int systolicpressure, int diastolicpressure) {
		int r_color = R.color.black;
		
		int r_index = getBPIndex(systolicpressure, diastolicpressure);
		// White text goes with the blue and light red ends of the scale, black with the middle
		// bands.
		switch(r_index) {
		case 0:
			r_color = R.color.white;
			break;
		case 1:
			r_color = R.color.black;
			break;
		case 2:
			r_color = R.color.black;
			break;
		case 3:
			r_color = R.color.black;
			break;
		case 4:
			r_color = R.color.black;
			break;
		case 5:
			r_color = R.color.white;
			break;
		default: 
			break;
		}
		
		return r_color;
	}

	public String getBloodPressureResultString(Context context) {
		String[] bplevel_strings = context.getResources()
				.getStringArray(R.array.bp_level_strings);
		String str_1 = String.valueOf(systolicpressure) + "/"
				+ String.valueOf(diastolicpressure) + " "
				+ context.getResources().getString(R.string.bp_unit) + " ("
				+ bplevel_strings[
				getBPIndex(systolicpressure, diastolicpressure)] + ")";
		return str_1;
	}
	
	public String getHeartRateResultString(Context context) {
		String str_1 = String.valueOf(heartrate) + " "
				+ context.getResources().getString(R.string.bp_txt_hbvalue_unit);
		return str_1;
	}
	
	/**
	 * calculate the average value of the MyDailyRecords 
	 */
	public static MyBPRecord calculateBPAverage(MyDailyRecordsDB[] mydailyrecords) {
		MyBPRecord r_bprecord = new MyBPRecord();
		
		if((mydailyrecords!=null) && (mydailyrecords.length>0)) {
			MyBPRecord[] r_bprecords = new MyBPRecord[mydailyrecords.length];
			
			for(int i=0;i<mydailyrecords.length;i++) {
				r_bprecords[i] = new MyBPRecord();
				// A record that fails to parse adds zeros but still counts in the divisor.
				r_bprecords[i].setMyRecord(mydailyrecords[i].getTs(), mydailyrecords[i].getData());
				r_bprecord.diastolicpressure += r_bprecords[i].diastolicpressure;
				r_bprecord.systolicpressure += r_bprecords[i].systolicpressure;
				r_bprecord.heartrate += r_bprecords[i].heartrate;
			}
			
			// The division is done in float and then rounded: a sum of 245 over two records gives
			// 122.5, which rounds to 123. The colour fields are left at their defaults.
			r_bprecord.diastolicpressure=Math.round((float) r_bprecord.diastolicpressure/mydailyrecords.length);
			r_bprecord.systolicpressure=Math.round((float) r_bprecord.systolicpressure/mydailyrecords.length);
			r_bprecord.heartrate=Math.round((float) r_bprecord.heartrate/mydailyrecords.length);
			return r_bprecord;
		} else {
			return r_bprecord;
		}
	}
}
