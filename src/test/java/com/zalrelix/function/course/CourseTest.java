/*
 * Walks through the monitoring-course flow. The monitor tab fragment is hosted in a bare
 * FragmentActivity, a schema is applied from the schema list by long press and confirmation, and
 * blood-pressure readings are written straight into the daily-records table. The test then checks
 * the tab's month grid: averages per period, empty cells, "+" markers, and the Intents its cells
 * start. A second test opens one schema page directly and applies, then cancels, its course.
 * confirmDialog presses the latest alert's positive button, and next removes the latest started
 * Intent and checks which screen it targets.
 */
package com.zalrelix.function.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.WeCareCourseDB;
import com.zalrelix.common.db.WeCareCourseDBHelper;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.function.bloodpressure.BPActivity;
import com.zalrelix.function.main.WeCareMainFragment3;
import com.zalrelix.function.records.DisplayRecordsActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseTest extends SignedInTestBase {
	private void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the confirm click finish before the test reads the course
		// table.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next(FragmentActivity a, Class<?> screen) {
		// Each call removes one recorded Intent. If none was started, started is null and the next
		// line throws NullPointerException.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void monitorTabOpensSchemasWhereALongPressAppliesOneThenTheGridAveragesEachPeriod() throws Exception {
		// the monitor tab, hosted as WeCareMainActivity's pager hosts it
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity tab = host.get();
		// commitNow attaches the fragment synchronously, so its views can be found right after the
		// idle.
		tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, WeCareMainFragment3.newInstance("Monitor")).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(tab.findViewById(R.id.ll_11)));
		tab.findViewById(R.id.tv_112).performClick();
		// The tab starts the schema list for a result, so it is read from the for-result record
		// and not from getNextStartedActivity.
		Intent toSchemas = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(SchemaMainActivity.class.getName(), toSchemas.getComponent().getClassName());

		SchemaMainActivity schemas = Robolectric.buildActivity(SchemaMainActivity.class, toSchemas).setup().get();
		ExpandableListView list = (ExpandableListView) schemas.findViewById(R.id.elv_1);
		// There are two schema groups.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(12, list.getAdapter().getCount()); // both groups expanded: 2 + 3 + 7 rows
		// long press on "7-day baseline" (blood pressure, periods 0 and 5 every day)
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// The confirmation dialog appears after the long press, and only confirming writes the
		// course.
		confirmDialog();
		WeCareCourseDB course = new WeCareCourseDBHelper(context).readWeCareCourse(userid);
		assertEquals(1, course.schemedataid);
		// ctype 0 is the blood-pressure course type, and schemedataid 1 is the entry that was
		// long-pressed.
		assertEquals(0, course.ctype);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added. March gives 2 + 1 = 3.
		int yyyy = now.get(Calendar.YEAR), mm = now.get(Calendar.MONTH) + 1;
		// The course starts on the first day of the current month, not on today's date.
		assertEquals(MyTimeUtility.dateToString(yyyy, mm, 1), course.startdate);
		assertTrue(shown(list.getChildAt(1).findViewById(R.id.tv_2)));
		// Only the applied row shows its tv_2 marker; the row below it does not.
		assertTrue(!shown(list.getChildAt(2).findViewById(R.id.tv_2)));
		png(schemas, "course-schemas");

		// two morning (period 0) readings and one of another period on day 3
		String day = MyTimeUtility.dateToString(yyyy, mm, 3);
		MyDailyRecordsDBHelper records = new MyDailyRecordsDBHelper(context);
		// Both morning readings fall on day 3 in period 0, so the grid averages them. The values
		// are (120+131)/2 = 125.5 → 126, (80+91)/2 = 85.5 → 86 and (70+80)/2 = 75.
		records.insertMyDailyRecord(userid, -1, "mobile:test", day, "07:00:00", 0, 5, MyBPRecord.getJsonString(120, 80, 70));
		records.insertMyDailyRecord(userid, -1, "mobile:test", day, "08:00:00", 0, 5, MyBPRecord.getJsonString(131, 91, 80));
		// Period 5 shows in the tv_timeperiod6 column, one past the period number, just as period
		// 0 shows in tv_timeperiod1.
		records.insertMyDailyRecord(userid, -1, "mobile:test", day, "19:00:00", 5, 5, MyBPRecord.getJsonString(150, 100, 90));
		// a reading from a course cell is stamped 00:00 of its day (day 4): counted on day 4 only
		String day4 = MyTimeUtility.dateToString(yyyy, mm, 4);
		records.insertMyDailyRecord(userid, -1, "mobile:test", day4, "00:00:00", 0, 5, MyBPRecord.getJsonString(100, 60, 60));
		// Cycling the host through pause, stop, restart, start and resume makes the tab re-read
		// the records that were inserted after it first loaded.
		host.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListView grid = (ListView) tab.findViewById(R.id.lv_schema_table);
		// The grid has one row per day of the current month, for example 31 rows in March.
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
		// Row index 2 is day 3, because the rows start at day 1.
		View row = grid.getChildAt(2);
		assertEquals("3", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
		assertEquals("126/86\n75", ((TextView) row.findViewById(R.id.tv_timeperiod1)).getText().toString());
		assertEquals("150/100\n90", ((TextView) row.findViewById(R.id.tv_timeperiod6)).getText().toString());
		// Period 1 is not part of the schema, so its cell on day 3 is empty rather than "+".
		assertEquals("", ((TextView) row.findViewById(R.id.tv_timeperiod2)).getText().toString());
		assertEquals("100/60\n60", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_timeperiod1)).getText().toString());
		// Day 5 has no reading in scheduled period 0, so its cell shows "+".
		assertEquals("+", ((TextView) grid.getChildAt(4).findViewById(R.id.tv_timeperiod1)).getText().toString());
		png(tab, "course-grid");

		row.findViewById(R.id.tv_timeperiod1).performClick();
		Intent measure = next(tab, BPActivity.class);
		// Tapping a cell passes its day and period to the measuring screen: day 3 and period 0
		// here.
		assertEquals(3, measure.getIntExtra("dd", 0));
		assertEquals(0, measure.getIntExtra("timeperiod", -1));
		// A long press on grid row position 2 (day 3) opens that day's records.
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, 2, 2);
		Intent dayView = next(tab, DisplayRecordsActivity.class);
		assertEquals(5, dayView.getIntExtra("record_type", 0)); // blood pressure, not glucose
		assertEquals(3, dayView.getIntExtra("dd", 0));
		tab.findViewById(R.id.ll_0).performClick();
		next(tab, SchemaMainActivity.class);
		tab.findViewById(R.id.ll_1).performClick(); // the course dialog: its ll_2 opens the course's schema
		// ll_2 inside the latest alert dialog opens the applied course's schema.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_2).performClick();
		Intent schema = next(tab, SchemaDisplayActivity.class);
		assertEquals(0, schema.getIntExtra("schema_type", -1));
		// Type 0 and subtype 0 identify the schema applied by the long press in the first test.
		assertEquals(0, schema.getIntExtra("schema_subtype", -1));
	}

	@Test
	public void schemaPageShowsItsWeekAndAppliesThenCancelsTheCourse() throws Exception {
		// as the schema list's tap on "3 days a week" (blood glucose) starts it
		Intent intent = new Intent(context, SchemaDisplayActivity.class).putExtra("schema_type", 1).putExtra("schema_subtype", 2);
		// The extras select blood-glucose schema type 1 with subtype 2.
		SchemaDisplayActivity page = Robolectric.buildActivity(SchemaDisplayActivity.class, intent).setup().get();
		// The title is entry 2 of schematype2name_strings, the same index as schema_subtype.
		assertEquals(page.getResources().getStringArray(R.array.schematype2name_strings)[2], page.tv_112.getText().toString());
		ListView week = (ListView) page.findViewById(R.id.lv_1);
		// The page lists one week, one row for each day.
		assertEquals(7, week.getAdapter().getCount());
		assertEquals("+", ((TextView) week.getChildAt(0).findViewById(R.id.tv_timeperiod7)).getText().toString());
		// The first day marks period 7 with "+" and leaves period 1 empty.
		assertEquals("", ((TextView) week.getChildAt(0).findViewById(R.id.tv_timeperiod1)).getText().toString());
		// With no course applied, the button offers to apply.
		assertEquals(page.getString(R.string.info_apply), page.tv_22.getText().toString());

		page.tv_22.performClick();
		confirmDialog();
		WeCareCourseDB course = new WeCareCourseDBHelper(context).readWeCareCourse(userid);
		// Applying type 1, subtype 2 stores course data id 6, and the button switches to its
		// cancel label.
		assertEquals(6, course.schemedataid);
		assertEquals(1, course.ctype);
		assertEquals(2, course.subtype);
		assertEquals(page.getString(R.string.info_cancel_apply), page.tv_22.getText().toString());
		((ScrollView) page.findViewById(R.id.sv_frame)).fullScroll(View.FOCUS_DOWN);
		png(page, "course-schema-applied");

		// The cancel click is not followed by confirmDialog, and the course row is already gone on
		// the next line.
		page.tv_22.performClick();
		assertNull(new WeCareCourseDBHelper(context).readWeCareCourse(userid));
		assertEquals(page.getString(R.string.info_apply), page.tv_22.getText().toString());
	}
}
