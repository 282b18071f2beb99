package com.lansavo.app.utools;

import android.content.Context;
import android.content.SharedPreferences;

/** String values of the self-check (the chosen sex under "selectsex") in its own preferences file. */
public class PrefrencesDataUtil {

	private SharedPreferences sp;

	public PrefrencesDataUtil(Context context) {
		sp = context.getSharedPreferences("PrefrencesData", Context.MODE_PRIVATE);
	}

	public void putStrValue(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public String getStrValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}
}
