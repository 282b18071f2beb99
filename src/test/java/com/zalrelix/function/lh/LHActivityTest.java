/*
 * Drives LHActivity under Robolectric with the extras a calendar entry passes. Each save is
 * confirmed by answering the screen it starts for a result, after which the rows are read back
 * from the daily-records database as MyLHRecord objects. A second activity then reads those rows
 * into its table and chart. The second test seeds two type-7 period rows and one LH reading, then
 * checks that choosing the earlier period in the table filter empties the list.
 */
package com.zalrelix.function.lh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyLHRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.SignedInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LHActivityTest extends SignedInTestBase {
	/** The extras the menstruation calendar's "input LH" puts (a chosen day, now's time). */
	private Activity open() {
		// The year, month, day, hour and minute extras fix the saved row's date and time, which
		// the first test compares field by field, so the result does not depend on the clock.
		Intent intent = new Intent(context, LHActivity.class).putExtra("iCurrentFragment", 0)
				.putExtra("yyyy", 2026).putExtra("mm", 3).putExtra("dd", 10).putExtra("hh", 15).putExtra("minute", 30);
		// setup() takes the activity through create, start and resume, so its views exist before
		// any lookup.
		return Robolectric.buildActivity(LHActivity.class, intent).setup().get();
	}

	/**
	 * Saving needs two steps: the click only starts a confirming screen for a result, and the row
	 * is written once RESULT_OK comes back.
	 */
	private void save(Activity lh) throws Exception {
		lh.findViewById(R.id.tv_save).performClick();
		// idleUntil polls until the start is recorded rather than assuming a single idle pass is
		// enough.
		idleUntil(() -> shadowOf(lh).peekNextStartedActivityForResult() != null);
		IntentForResult shown = shadowOf(lh).getNextStartedActivityForResult();
		// The started intent is handed back as the result data, so the activity receives whatever
		// extras it sent out.
		shadowOf(lh).receiveResult(shown.intent, Activity.RESULT_OK, shown.intent);
	}

	@Test
	public void valueAndNegativeAreSavedAsEnteredAndListed() throws Exception {
		Activity lh = open();
		((EditText) lh.findViewById(R.id.et_lhvalue)).setText("35");
		save(lh);
		((Spinner) lh.findViewById(R.id.sp_lh_record)).setSelection(1);
		// Idling lets the selection listener run before the second save, or that save would still
		// use the value entry.
		shadowOf(Looper.getMainLooper()).idle();
		save(lh);

		// Both saves land as type-8 rows, read back in save order, so index 0 is the 35 reading
		// and index 1 the negative one.
		MyDailyRecordsDB[] saved = new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 8);
		assertEquals(2, saved.length);
		MyLHRecord value = new MyLHRecord(), negative = new MyLHRecord();
		value.setMyRecord(0, saved[0].getData());
		negative.setMyRecord(0, saved[1].getData());
		assertEquals(35, value.lhvalue);
		assertEquals("TEST_RESULT_INVALID", value.lh_result_string);
		assertEquals(-1, negative.lhvalue);
		assertEquals(R.color.green, negative.color);
		// The second row's date and time equal the intent extras, showing the entry time comes
		// from the caller and not from now.
		assertEquals("2026-03-10 15:30:00", saved[1].getDate() + " " + saved[1].getTime());

		// A fresh activity has to load both rows from the database; the table holds two rows and
		// the chart container one view.
		Activity again = open();
		again.findViewById(R.id.ll_table).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) again.findViewById(R.id.lv_lh_table)).getAdapter().getCount());
		assertEquals(1, ((android.view.ViewGroup) again.findViewById(R.id.ll_lh_chart)).getChildCount());
	}

	@Test
	public void aPeriodWithoutLhReadingsShowsAnEmptyTable() throws Exception {
		MyDailyRecordsDBHelper db = new MyDailyRecordsDBHelper(context);
		// Two type-7 period rows are inserted, later one first; the LH reading's day falls inside
		// the later period only.
		db.insertMyDailyRecord(userid, -1, "mobile:test", "2026-03-01", "00:00:00", 0, 7,
				"{\"ts\":0,\"startdate\":\"2026-03-01\",\"enddate\":\"2026-03-05\",\"mduration\":5,\"lhvalue\":14}");
		db.insertMyDailyRecord(userid, -1, "mobile:test", "2026-02-01", "00:00:00", 0, 7,
				"{\"ts\":0,\"startdate\":\"2026-02-01\",\"enddate\":\"2026-02-05\",\"mduration\":5,\"lhvalue\":14}");
		MyLHRecord lh = new MyLHRecord();
		lh.lhvalue = 35;
		db.insertMyDailyRecord(userid, -1, "mobile:test", "2026-03-03", "08:00:00", 0, 8, lh.getJsonString());
		Activity a = open();
		a.findViewById(R.id.ll_table).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView table = (ListView) a.findViewById(R.id.lv_lh_table);
		// By default the table covers the later period, so it lists just the one reading.
		assertEquals(1, table.getAdapter().getCount());
		a.findViewById(R.id.ll_table_filter).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the earlier period
		shadowOf(Looper.getMainLooper()).idle();
		// The first ten characters of the "from" label must be the earlier period's start day; no
		// reading falls in that period, so the same ListView now reports zero rows.
		assertEquals("2026-02-01", ((TextView) a.findViewById(R.id.tv_table_date_from)).getText().toString().substring(0, 10));
		assertEquals(0, table.getAdapter().getCount());
	}
}
