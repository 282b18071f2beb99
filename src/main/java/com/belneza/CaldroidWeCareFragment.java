/*
 * Overrides the factory so the Caldroid fragment builds a CaldroidWeCareAdapter for each month,
 * passing its caldroid data and extraData.
 */
package com.belneza;

import com.belneza.roomorama.caldroid.CaldroidFragment;
import com.belneza.roomorama.caldroid.CaldroidGridAdapter;

public class CaldroidWeCareFragment  extends CaldroidFragment{
	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidWeCareAdapter(getActivity(), month,  year, getCaldroidData(),
                extraData);
    }

}
