/*
 * Drives BGActivity as the drawer starts it through the SignedInTestBase helpers. It then checks
 * the stored type-1 record, the count that uploaded reports for type 1, and each tab in turn: day
 * list, chart, month table and statistics, saving a screenshot of each with png. The second test
 * opens a saved row's result screen, backs out of it and hands its result back with receiveResult,
 * then checks the row still shows its own value.
 */
package com.zalrelix.function.bloodglucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.SignedInTestBase;
import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BGActivityTest extends SignedInTestBase {
	@Test
	public void enteredValueIsRefusedOutOfRangeThenSavedUploadedListedChartedTabledAndCounted() throws Exception {
		ActivityController<BGActivity> screen = Robolectric.buildActivity(BGActivity.class,
				asDrawerStarts(new Intent(context, BGActivity.class))).setup();
		BGActivity a = screen.get();
		type(a, R.id.editText_bgvalue, "25");
		click(a, R.id.tv_save);
		// 25 is refused with a toast; the later count of one stored record shows it was not saved
		// either.
		assertEquals(a.getString(R.string.error_bgvalue_outofrange), ShadowToast.getTextOfLatestToast());

		type(a, R.id.editText_bgvalue, "6.5");
		saveAndReturn(screen);
		assertEquals(1, new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 1).length);
		assertEquals(1, uploaded(1));
		ListView day = (ListView) a.findViewById(R.id.lv_bgrecords);
		assertEquals(1, day.getAdapter().getCount());
		assertEquals("6.5", ((TextView) day.getChildAt(0).findViewById(R.id.tv_3)).getText().toString());
		png(a, "bg-record");

		click(a, R.id.ll_chart);
		assertEquals(1, children(a, R.id.ll_bg_chart));
		png(a, "bg-chart");
		click(a, R.id.ll_table);
		ListView month = (ListView) a.findViewById(R.id.lv_bg_table);
		// Today's row is found at day-of-month minus 1: on the 15th, row 14. 6.5f boxes to a
		// Float, so the row map must hold the value as a Float; a Double 6.5 is not equal to it.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		assertTrue(((Map<?, ?>) month.getAdapter().getItem(today - 1)).containsValue(6.5f));
		// Scrolls today's row into view so the screenshot shows it.
		month.setSelection(today - 1);
		png(a, "bg-table");
		click(a, R.id.ll_statistics);
		ListView stats = (ListView) a.findViewById(R.id.lv_today);
		assertEquals("1", ((TextView) stats.getChildAt(0).findViewById(R.id.tv_statistics_str2)).getText().toString());
		png(a, "bg-statistics");
	}

	@Test
	public void aRowOpenedAndClosedAgainKeepsItsOwnValue() throws Exception {
		ActivityController<BGActivity> screen = Robolectric.buildActivity(BGActivity.class,
				asDrawerStarts(new Intent(context, BGActivity.class))).setup();
		BGActivity a = screen.get();
		type(a, R.id.editText_bgvalue, "6.5");
		saveAndReturn(screen);
		type(a, R.id.editText_bgvalue, "7.0");
		saveAndReturn(screen);
		ListView day = (ListView) a.findViewById(R.id.lv_bgrecords);
		day.performItemClick(day.getChildAt(0), 0, 0);
		// The row click started WeCareDisplayRecordResultActivity for a result; building it from
		// that same intent gives it the clicked row's extras.
		IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		Activity result = Robolectric.buildActivity(WeCareDisplayRecordResultActivity.class, opened.intent).setup().get();
		result.onBackPressed();
		// Robolectric delivers the finished screen's result code and data to the calling activity
		// as onActivityResult would; the looper then runs any redraw this posts.
		shadowOf(a).receiveResult(opened.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 must still read 6.5, not the 7.0 saved second, after the list is rebuilt from the
		// returned result.
		assertEquals("6.5", ((TextView) day.getChildAt(0).findViewById(R.id.tv_3)).getText().toString());
	}
}
