/*
 * Walks a medicine reminder through add, list, edit view, disable, enable and delete, checking
 * both the alarm table and the alarms scheduled with AlarmManager at each step. A member is
 * inserted first so that the form's member picker has a row to choose. latest idles the main
 * looper before reading the newest dialog, and press idles it after a button click, so queued
 * dialog work has run. pickTime combines the two for one time row.
 */
package com.zalrelix.function.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.db.MedicineAlarmDB;
import com.zalrelix.common.db.MedicineAlarmDBHelper;
import com.zalrelix.common.db.MembersDB;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.widgets.SwitchButton;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderMainActivityTest extends SignedInTestBase {
	/**
	 * Field initializers run after the superclass constructor, so context must already be set by
	 * SignedInTestBase when these are built.
	 */
	private final MedicineAlarmDBHelper alarms = new MedicineAlarmDBHelper(context);
	private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));

	private static Dialog latest() {
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void pickTime(Dialog times, int row, int hour, int minute) {
		times.findViewById(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) latest();
		picker.updateTime(hour, minute);
		press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void reminderAddedWithTwoTimesIsListedDisabledEnabledAndDeleted() throws Exception {
		// The member's username is what the form shows once the member is picked, checked as "dad"
		// below.
		MembersDB dad = new MembersDB();
		dad.setMy_userid(userid);
		dad.setMember_userid(2002);
		dad.setMember_username("dad");
		new MembersDBHelper(context).insertMember(dad);
		// opened as the personal tab's ll_reminders opens it: no extras
		ActivityController<ReminderMainActivity> screen =
				Robolectric.buildActivity(ReminderMainActivity.class, new Intent(context, ReminderMainActivity.class)).setup();
		ReminderMainActivity list = screen.get();

		click(list, R.id.ll_add_reminder);
		IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(1402, add.requestCode);
		AddReminderActivity form = Robolectric.buildActivity(AddReminderActivity.class, add.intent).setup().get();
		click(form, R.id.iv_1);
		// The member dialog's first row is the single member inserted above.
		ListView members = (ListView) latest().findViewById(R.id.lv_members);
		members.performItemClick(members.getChildAt(0), 0, 0);
		type(form, R.id.et_2, "Aspirin");
		click(form, R.id.ll_4);
		Dialog times = latest();
		// Times are picked as 20:30 and then 08:00. tv_4 lists them in that order, each followed
		// by a comma.
		pickTime(times, R.id.ll_1, 20, 30);
		pickTime(times, R.id.ll_2, 8, 0);
		press(times, DialogInterface.BUTTON_POSITIVE);
		// starts tomorrow, but not on tomorrow's weekday: the first alarm is the day after at 08:00
		Calendar start = dayAt(1, 0, 0);
		click(form, R.id.ll_5);
		DatePickerDialog date = (DatePickerDialog) latest();
		// DatePickerDialog takes a zero-based month, which Calendar.MONTH already is.
		date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
		press(date, DialogInterface.BUTTON_POSITIVE);
		click(form, R.id.ll_6);
		ListView days = (ListView) latest().findViewById(R.id.lv_1);
		// DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives the row for the start day's
		// weekday: a Monday (2) is row 1.
		days.getChildAt(start.get(Calendar.DAY_OF_WEEK) - 1).performClick();
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("dad", ((TextView) form.findViewById(R.id.et_1)).getText().toString());
		assertEquals("20:30,08:00,", ((TextView) form.findViewById(R.id.tv_4)).getText().toString());
		png(form, "reminder-add");
		click(form, R.id.tv_save);

		// Saving finishes the form at once and schedules the first alarm before the list receives
		// the result.
		assertTrue(form.isFinishing());
		MedicineAlarmDB saved = alarms.readAlarms(userid)[0];
		// Two picked times give nosperday 2.
		assertEquals(2, saved.getNosperday());
		// The next trigger is two days ahead at 08:00, the earlier of the two times on the first
		// allowed day.
		assertEquals(dayAt(2, 8, 0).getTimeInMillis(), alarmManager.getNextScheduledAlarm().getTriggerAtMs());
		// The list shows the new alarm only after the form's result is handed back and the looper
		// is idled.
		shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) list.findViewById(R.id.lv_alarms);
		assertEquals(1, rows.getCount());
		assertEquals("Aspirin", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_22)).getText().toString());
		png(list, "reminder-list");

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		// The edit form receives the alarm's _id and reloads both times from it.
		assertEquals(saved.get_id(), edit.intent.getIntExtra("_id", -1));
		Activity editing = Robolectric.buildActivity(AddReminderActivity.class, edit.intent).setup().get();
		assertEquals("20:30,08:00,", ((TextView) editing.findViewById(R.id.tv_4)).getText().toString());

		SwitchButton on = (SwitchButton) rows.getChildAt(0).findViewById(R.id.sw_1);
		// Switching off marks the stored alarm disabled and clears the scheduled alarms. Switching
		// on schedules exactly one again.
		on.performClick();
		assertFalse(alarms.readAlarm(saved.get_id()).isEnabled());
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
		png(list, "reminder-disabled");
		on.performClick();
		assertEquals(1, alarmManager.getScheduledAlarms().size());

		// The long-click listener is called directly. Confirming removes the adapter row, the
		// stored alarm and its scheduled alarm.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, alarms.readAlarms(userid).length);
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
	}
}
