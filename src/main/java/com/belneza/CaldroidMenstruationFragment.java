/*
 * Overrides the factory so the Caldroid fragment builds a CaldroidMenstruationAdapter for each
 * month, passing its caldroid data and extraData.
 */
package com.belneza;

import com.belneza.roomorama.caldroid.CaldroidFragment;
import com.belneza.roomorama.caldroid.CaldroidGridAdapter;

public class CaldroidMenstruationFragment extends CaldroidFragment{
	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidMenstruationAdapter(getActivity(), month,  year, getCaldroidData(),
                extraData);
    }
}
