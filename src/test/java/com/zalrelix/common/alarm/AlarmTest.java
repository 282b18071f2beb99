/*
 * Checks medicine reminders under Robolectric. A reminder saved through MedicineAlarmDBHelper and
 * passed to MyAlarmUtility.setNextAlarm must be armed in the shadow AlarmManager at its next ring
 * time. Firing that alarm must post a notification that opens SplashActivity and arm the reminder
 * again. A second test stores a signed-in user, broadcasts BOOT_COMPLETED and expects only the
 * enabled reminder to be armed. Both tests build reminders with saveReminder and compute expected
 * times with SignedInTestBase.dayAt.
 */
package com.zalrelix.common.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.db.MedicineAlarmDB;
import com.zalrelix.common.db.MedicineAlarmDBHelper;
import com.zalrelix.common.db.UsersDB;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyAlarmUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.function.start.SplashActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MedicineAlarmDBHelper alarms = new MedicineAlarmDBHelper(context);
	/**
	 * The shadow lets the tests read scheduled alarms and their PendingIntents without a real
	 * system.
	 */
	private final ShadowAlarmManager shadowAlarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/** Starts 3 days from now, rings only on the weekday 4 days from now, at 08:30 and 07:15. */
	private MedicineAlarmDB saveReminder(int userid, Calendar ring) {
		MedicineAlarmDB a = new MedicineAlarmDB();
		a.setUserid(userid);
		a.setWho("Dad");
		a.setWhat("Aspirin");
		a.setWhen1("08:30");
		a.setWhen3("07:15");
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 3);
		a.setStartfrom(MyTimeUtility.dateToString(start.getTime()));
		boolean[] days = new boolean[7];
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes days from
		// Sunday. Example: a Wednesday ring (4) sets days[3] and hence only
		// setRepeatWednesday(true).
		days[ring.get(Calendar.DAY_OF_WEEK) - 1] = true;
		a.setRepeatSunday(days[0]); a.setRepeatMonday(days[1]); a.setRepeatTuesday(days[2]);
		a.setRepeatWednesday(days[3]); a.setRepeatThursday(days[4]); a.setRepeatFriday(days[5]);
		a.setRepeatSaturday(days[6]);
		// updateAlarm's return value is used as the row id and the row is read back, so callers
		// hold the stored copy including its _id.
		return alarms.readAlarm((int) alarms.updateAlarm(a));
	}

	@Test
	public void reminderRingsAtItsNextTimeAndNotifies() throws Exception {
		// The start day, three days ahead, is not a repeat day, so the first ring is on day four.
		// 07:15 precedes 08:30, so the first ring is at 07:15.
		Calendar ring = SignedInTestBase.dayAt(4, 7, 15);
		MedicineAlarmDB a = saveReminder(7, ring);
		MyAlarmUtility.setNextAlarm(context, a);

		ShadowAlarmManager.ScheduledAlarm next = shadowAlarms.getNextScheduledAlarm();
		assertEquals(ring.getTimeInMillis(), next.getTriggerAtMs());
		Intent sent = shadowOf(next.operation).getSavedIntent();
		assertEquals("SET_ALARM", sent.getStringExtra("action"));
		assertEquals(a.get_id(), sent.getIntExtra("id", -1));
		assertEquals(ring.getTimeInMillis(), sent.getLongExtra("trigger_ts", -1));

		// Sending the PendingIntent stands in for the system firing at the trigger time; idling
		// then runs the receiver on the main looper.
		next.operation.send();
		ShadowLooper.idleMainLooper();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The whole text is compared, including the trailing spaces.
		assertEquals("Dad, Aspirin,  ", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(new ComponentName(context, SplashActivity.class), shadowOf(n.contentIntent).getSavedIntent().getComponent());
		assertEquals(1, shadowAlarms.getScheduledAlarms().size()); // armed again for its next time
	}

	@Test
	public void bootRearmsTheSignedInUsersEnabledReminders() {
		// User 7 is stored as the logged-in user so the boot handling has a user whose reminders
		// it can rearm.
		LocalUserDataService service = new LocalUserDataService(context);
		UsersDB user = new UsersDB();
		user.setUserid(7);
		user.setUsername("alice");
		service.mUsersDBHelper.updateUser(user);
		service.mCurrentUser.setUserDB(user);
		service.writeLocalLoginInfoToSharedPreferences();
		saveReminder(7, SignedInTestBase.dayAt(4, 7, 15));
		// A second reminder, one day later, is disabled and saved again; it must not be armed.
		MedicineAlarmDB off = saveReminder(7, SignedInTestBase.dayAt(5, 7, 15));
		off.setEnabled(false);
		alarms.updateAlarm(off);

		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();

		// Only one alarm, at the enabled reminder's time, shows the disabled one was skipped.
		assertEquals(1, shadowAlarms.getScheduledAlarms().size());
		assertEquals(SignedInTestBase.dayAt(4, 7, 15).getTimeInMillis(), shadowAlarms.getNextScheduledAlarm().getTriggerAtMs());
	}
}
