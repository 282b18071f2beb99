// Stand-in for the older Caldroid API under com.belneza.roomorama.caldroid, written from its callers
// (com.belneza fragments/adapters, the calendar activities): hands on to com.roomorama:caldroid:3.0.1.
package com.belneza.roomorama.caldroid;

import android.graphics.Color;

import java.util.HashMap;

public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {
	/** Read by the adapters for selected cells; -1: no drawable (sky blue instead). */
	public static int selectedBackgroundDrawable = -1;
	public static int selectedTextColor = Color.BLACK;

	/** The callers' HashMap view of 3.0.1's extraData: the same map, so refreshView hands it to the adapters. */
	protected HashMap<String, Object> extraData = new HashMap<String, Object>();

	public CaldroidFragment() {
		super.setExtraData(extraData);
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new CaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}

	/** 3.0.1 keeps its data in a HashMap. */
	@Override
	public HashMap<String, Object> getCaldroidData() {
		return (HashMap<String, Object>) super.getCaldroidData();
	}

	@Override
	public HashMap<String, Object> getExtraData() {
		return extraData;
	}
}
