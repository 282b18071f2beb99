/*
 * Checks the PSA entry screen from saving to display. A chosen result is stored locally with a
 * record id from the server. Returning from the result screen closes the entry screen with
 * RESULT_OK. A second opening lists the record in its table, and the table empties when filtered
 * to a range with no records.
 */
package com.zalrelix.function.psa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.SignedInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PSAActivityTest extends SignedInTestBase {
	/** As the drawer's ll_drawer_3 and the home tab's manual input start it. */
	private Activity open() {
		// Uses the same extras that its callers put on the intent.
		Intent intent = new Intent(context, PSAActivity.class).putExtra("iCurrentFragment", 0).putExtra("mFlagOnBackPressed", 1);
		return Robolectric.buildActivity(PSAActivity.class, intent).setup().get();
	}

	@Test
	public void resultIsSavedUploadedAndListed() throws Exception {
		Activity psa = open();
		psa.findViewById(R.id.ll_psarecord).performClick();
		// Result index 2 is picked, and the stored record must decode back to psa_results[2].
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		psa.findViewById(R.id.tv_save).performClick();
		// The wait ends when the result screen is started. By then the record has been saved with
		// its id from the server.
		idleUntil(() -> shadowOf(psa).peekNextStartedActivityForResult() != null);

		MyDailyRecordsDB[] saved = new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 15);
		assertEquals(1, saved.length);
		assertTrue("the stand-in's record id", saved[0].getRecordid() > 0);
		MyPSARecord psaRecord = new MyPSARecord();
		// setMyRecord decodes the stored JSON data into psa_result_string.
		psaRecord.setMyRecord(0, saved[0].getData());
		String high = context.getResources().getStringArray(R.array.psa_results)[2];
		assertEquals(high, psaRecord.psa_result_string);

		// back from the result screen the PSA screen closes too, handing the result on
		IntentForResult shown = shadowOf(psa).getNextStartedActivityForResult();
		// The result screen's own intent is returned as its result data.
		shadowOf(psa).receiveResult(shown.intent, Activity.RESULT_OK, shown.intent);
		assertTrue(psa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(psa).getResultCode());

		Activity again = open();
		again.findViewById(R.id.ll_table).performClick();
		ListView table = again.findViewById(R.id.lv_psa_table);
		assertEquals(1, table.getAdapter().getCount());
		// The row is built with getView directly rather than read from laid-out children.
		TextView result = table.getAdapter().getView(0, null, table).findViewById(R.id.tv_12);
		assertEquals(high, result.getText().toString());

		// a range with no records empties the table
		again.findViewById(R.id.ll_filter).performClick();
		AlertDialog filter = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((TextView) filter.findViewById(R.id.tv_date_start)).setText("2000-01-01");
		((TextView) filter.findViewById(R.id.tv_date_end)).setText("2000-01-31");
		// Confirming dates in January 2000 filters the table to a range with no records.
		filter.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, table.getAdapter().getCount());
	}
}
