// Stand-in for the older Caldroid API under com.belneza.roomorama.caldroid, written from its callers
// (com.belneza adapters): hands on to com.roomorama:caldroid:3.0.1.
package com.belneza.roomorama.caldroid;

import android.content.Context;

import java.util.HashMap;

public class CaldroidGridAdapter extends com.roomorama.caldroid.CaldroidGridAdapter {
	public CaldroidGridAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData, HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}
}
