/*
 * Exercises MenstruationCalendarActivity on last month by long-pressing day cells of its Caldroid
 * grid and choosing items from the menu dialog each press opens. Results are read back in two
 * ways. One is the type-7 records in the daily store, parsed with MyMenstruationRecord. The other
 * is the per-day flags the activity hands to the calendar under "mArrayList" in its extra data,
 * which flag searches by date. Each openLastMonth builds a new activity, so a second call shows
 * what was stored rather than what the first screen kept in memory.
 */
package com.zalrelix.function.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.roomorama.caldroid.CaldroidFragment;
import com.zalrelix.R;
import com.zalrelix.Screens;
import com.zalrelix.common.dataclass.MyMenstruationRecord;
import com.zalrelix.common.dataclass.MyMenstruationRecordFlags;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.function.lh.LHActivity;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Drives the calendar as from the drawer (ll_drawer_4), on the month before this one (all its days are past). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenstruationCalendarActivityTest extends SignedInTestBase {
	/**
	 * The day before this month's first day belongs to last month, and its month start is last
	 * month's first day; in January this gives December 1 of the year before.
	 */
	private final DateTime lastMonth = DateTime.today(TimeZone.getDefault()).getStartOfMonth().minusDays(1).getStartOfMonth();

	/** Day n (1-based) of last month, or on past its end, as the calendar's date-only cells. */
	private DateTime day(int n) {
		// Example: when last month has 28 days, day(33) is the 5th of the following month.
		DateTime d = lastMonth.plusDays(n - 1);
		return DateTime.forDateOnly(d.getYear(), d.getMonth(), d.getDay());
	}
	private final MyDailyRecordsDBHelper records = new MyDailyRecordsDBHelper(context);

	private FragmentActivity openLastMonth() {
		FragmentActivity a = Robolectric.buildActivity(MenstruationCalendarActivity.class,
				new Intent(context, MenstruationCalendarActivity.class)).setup().get();
		// The left arrow moves the calendar back one month from the month it opens on.
		a.findViewById(R.id.calendar_left_arrow).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page slides in
		return a;
	}

	private static CaldroidFragment calendar(FragmentActivity a) {
		return (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_calendar);
	}

	/** Long-presses the day of last month in the shown grid, then picks an item of the day's menu. */
	private void longPress(FragmentActivity a, int day, int item) {
		CaldroidFragment c = calendar(a);
		// The calendar's month pages are kept in four fragments reused by virtual position, so the
		// position modulo 4 picks the one now shown; p is the cell index of the wanted date in its
		// date list.
		GridView grid = c.getFragments().get(c.getCurrentVirtualPosition() % 4).getGridView();
		int p = c.getFragments().get(c.getCurrentVirtualPosition() % 4).getGridAdapter().getDatetimeList().indexOf(lastMonth.plusDays(day - 1));
		// The long-click listener is called directly with the cell's view and position, without a
		// touch sequence.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(p), p, p);
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menstruation);
		// item is the row of the menu; 0 saves a period starting on that day, as the first test
		// shows by the record it reads back.
		menu.performItemClick(null, item, item);
		// Lets the menu's handling and any dialog it opens finish before the caller reads the
		// store or the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static MyMenstruationRecordFlags flag(FragmentActivity a, DateTime day) {
		for (MyMenstruationRecordFlags f : (ArrayList<MyMenstruationRecordFlags>) calendar(a).getExtraData().get("mArrayList")) {
			if (f.getDateTime().equals(day)) return f;
		}
		// A date with no flag fails with the date named, rather than with a NullPointerException
		// later.
		throw new AssertionError("no flag for " + day);
	}

	@Test
	public void periodClassesItsDaysAndAnOverlappingOneIsRefused() {
		FragmentActivity a = openLastMonth();
		longPress(a, 10, 0);
		MyDailyRecordsDB[] periods = records.readMyDailyRecords(userid, 7);
		assertEquals(1, periods.length);
		MyMenstruationRecord period = new MyMenstruationRecord();
		period.setMyRecord(periods[0].getData());
		DateTime start = day(10);
		assertEquals(start.format("YYYY-MM-DD"), period.getStartdate());
		// The end date is 27 days after the start, so the 28 days from day 10 through day 37
		// belong to this period.
		assertEquals(start.plusDays(27).format("YYYY-MM-DD"), period.getEnddate());
		// the personal config's 28-day cycle, 5 bleeding days, ovulation 14 days before the end
		int[] kinds = {1, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 3, 3, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0};
		// kinds[d] is the expected type of day(10 + d). Index 14, day 24, is the day asserted
		// below as the ovulation day, and index 28, day 38, the day after the end date, carries 0.
		for (int d = 0; d < kinds.length; d++) {
			assertEquals("day " + d, kinds[d], flag(a, day(10 + d)).mMenstrucationType);
		}
		assertTrue(flag(a, day(24)).isIs_lhovulation());

		// A period from day 1 would run to day 28 and overlap the stored day 10 to day 37, so it
		// is refused with info_txt_msg2 and the store still holds one record.
		longPress(a, 1, 0);
		assertEquals(1, records.readMyDailyRecords(userid, 7).length);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
		assertEquals(context.getString(R.string.info_txt_msg2), message.getText().toString());
	}

	@Test
	public void aPeriodThatEnclosesAShorterOneIsRefused() {
		MyMenstruationRecord shorter = new MyMenstruationRecord(); // saved under a 24-day cycle
		// Day 10 to day 33 is 24 days, counting both ends. Only the dates are set, and the record
		// goes straight into the store before the screen opens, so the activity finds it on
		// creation.
		shorter.setStartdate(day(10).format("YYYY-MM-DD"));
		shorter.setEnddate(day(33).format("YYYY-MM-DD"));
		records.insertMyDailyRecord(userid, -1, "mobile:test", day(10).format("YYYY-MM-DD"), "00:00:00", 0, 7, shorter.getJsonString());
		FragmentActivity a = openLastMonth();
		// A period from day 8 would end on day 35, enclosing all of day 10 to day 33, and is
		// refused with the same message as an overlap.
		longPress(a, 8, 0);
		assertEquals(1, records.readMyDailyRecords(userid, 7).length);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
		assertEquals(context.getString(R.string.info_txt_msg2), message.getText().toString());
	}

	@Test
	public void lhValueSavedFromTheCalendarIsMarkedOnItsOwnDay() throws Exception {
		FragmentActivity a = openLastMonth();
		// With a period from day 1, day 10 is its tenth day, marked 3 in the first test's pattern,
		// where the day menu's third item starts LH input.
		longPress(a, 1, 0);
		longPress(a, 10, 2); // an ovulation-window day: "input LH"
		// LHActivity is started as a plain activity, so the test builds it from the captured
		// intent itself.
		Intent input = shadowOf(a).getNextStartedActivity();
		assertEquals(LHActivity.class.getName(), input.getComponent().getClassName());

		Activity lh = Robolectric.buildActivity(LHActivity.class, input).setup().get();
		lh.findViewById(R.id.tv_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(15, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) lh.findViewById(R.id.et_lhvalue)).setText("42");
		lh.findViewById(R.id.tv_save).performClick();
		// The save is done once LHActivity starts its next screen for a result; waiting on that
		// keeps the calendar from being reopened before the record is stored.
		idleUntil(() -> shadowOf(lh).peekNextStartedActivityForResult() != null);

		FragmentActivity again = openLastMonth();
		// The new calendar marks the LH record on day 10 and not on the day after.
		assertTrue(flag(again, day(10)).isbLHrecord());
		assertFalse(flag(again, day(11)).isbLHrecord());
		Screens.save(again, new File("target/screens/menstruation_calendar.png"));
	}
}
