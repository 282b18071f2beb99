/*
 * Drives BPActivity as the drawer starts it, first with a systolic value of 310, which is refused
 * with a toast and stores nothing of type 5, then with 128. Only the systolic field is retyped, so
 * the save uses the 85 and 72 still in the other fields. The test then checks the upload count,
 * the day row, one chart in each of the pressure and heart-rate containers, and the table row.
 */
package com.zalrelix.function.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.SignedInTestBase;
import com.zalrelix.R;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BPActivityTest extends SignedInTestBase {
	@Test
	public void enteredRecordIsRefusedOutOfRangeThenSavedUploadedListedChartedAndTabled() throws Exception {
		ActivityController<BPActivity> screen = Robolectric.buildActivity(BPActivity.class,
				asDrawerStarts(new Intent(context, BPActivity.class))).setup();
		BPActivity a = screen.get();
		type(a, R.id.et_bphighvalue, "310");
		type(a, R.id.et_bplowvalue, "85");
		type(a, R.id.et_hbvalue, "72");
		click(a, R.id.tv_save);
		assertEquals(a.getString(R.string.error_outofrange), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 5).length);

		type(a, R.id.et_bphighvalue, "128");
		saveAndReturn(screen);
		assertEquals(1, new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 5).length);
		assertEquals(1, uploaded(5));
		ListView day = (ListView) a.findViewById(R.id.lv_bprecords);
		assertEquals(1, day.getAdapter().getCount());
		// The row text ends with systolic over diastolic as typed, 128/85.
		assertTrue(((TextView) day.getChildAt(0).findViewById(R.id.tv_2)).getText().toString().endsWith("128/85"));
		png(a, "bp-record");

		click(a, R.id.ll_chart);
		assertEquals(1, children(a, R.id.ll_bp_chart));
		assertEquals(1, children(a, R.id.ll_hb_chart));
		png(a, "bp-chart");
		click(a, R.id.ll_table);
		ListView table = (ListView) a.findViewById(R.id.lv_bp_table);
		assertEquals(1, table.getAdapter().getCount());
		// tv_12 of the single table row carries the systolic value.
		assertEquals("128", ((TextView) table.getChildAt(0).findViewById(R.id.tv_12)).getText().toString());
		png(a, "bp-table");
	}
}
