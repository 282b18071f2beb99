/*
 * Schedules medicine reminders with AlarmManager, one pending broadcast per reminder keyed by its
 * _id. setNextAlarm computes the next firing time from the reminder's times, start date and
 * weekday flags, then schedules it exactly or cancels when none exists; initAlarms applies this to
 * each of a user's reminders.
 */
package com.zalrelix.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrelix.common.alarm.MyAlarmReceiver;
import com.zalrelix.common.db.MedicineAlarmDB;
import com.zalrelix.common.db.MedicineAlarmDBHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 服药提醒的闹钟：每个提醒只排下一次(RTC_WAKEUP广播给MyAlarmReceiver)，响过后由接收者再排下一次。
 * 请求码为提醒的_id，所以cancelAlarm能找到同一个PendingIntent。
 */
public class MyAlarmUtility {

	public static void setNextAlarm(Context context, MedicineAlarmDB alarm) {
		if (alarm == null) {
			return;
		}
		// A disabled reminder skips the time calculation and takes the cancel path below, as does
		// one with no usable time.
		long r_next = alarm.isEnabled() ? getNextAlarmTime(alarm, System.currentTimeMillis()) : -1;
		if (r_next < 0) {
			cancelAlarm(context, alarm);
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// setExact fires at the computed time without batching; the same time also travels in the
		// intent's extras.
		am.setExact(AlarmManager.RTC_WAKEUP, r_next, getPendingIntent(context, alarm, r_next));
	}

	public static void cancelAlarm(Context context, MedicineAlarmDB alarm) {
		if (alarm == null) {
			return;
		}
		// The -1 trigger does not matter here: PendingIntent matching ignores extras, so the same
		// request code and receiver find the scheduled one.
		PendingIntent pi = getPendingIntent(context, alarm, -1);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		// Cancelling the PendingIntent itself removes it from the system, not just from
		// AlarmManager.
		pi.cancel();
	}

	public static void initAlarms(Context context, int userid, MedicineAlarmDBHelper helper) {
		for (MedicineAlarmDB alarm : helper.readAlarms(userid)) {
			if (alarm.isEnabled()) {
				setNextAlarm(context, alarm);
			} else {
				cancelAlarm(context, alarm);
			}
		}
	}

	private static PendingIntent getPendingIntent(Context context, MedicineAlarmDB alarm, long trigger_ts) {
		Intent intent = new Intent(context, MyAlarmReceiver.class);
		intent.putExtra("action", "SET_ALARM");
		intent.putExtra("id", alarm.get_id());
		intent.putExtra("trigger_ts", trigger_ts);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so rescheduling keeps one entry per reminder.
		return PendingIntent.getBroadcast(context, alarm.get_id(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 晚于now的最早时间：when1..when4("HH:mm"，""不用)，不早于startfrom("yyyy-MM-dd"，""为今天)，
	 * 且在允许的星期几。没有可用的时间或星期时返回-1。
	 */
	private static long getNextAlarmTime(MedicineAlarmDB alarm, long now) {
		// Indexed from Sunday = 0 to match DAY_OF_WEEK minus Calendar.SUNDAY below.
		boolean[] r_days = { alarm.isRepeatSunday(), alarm.isRepeatMonday(), alarm.isRepeatTuesday(),
				alarm.isRepeatWednesday(), alarm.isRepeatThursday(), alarm.isRepeatFriday(), alarm.isRepeatSaturday() };
		String[] r_whens = { alarm.getWhen1(), alarm.getWhen2(), alarm.getWhen3(), alarm.getWhen4() };
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		Date r_start = MyTimeUtility.stringToDate(alarm.getStartfrom(), MyTimeUtility.DATE_FORMAT1);
		// A start date that does not parse, or is not later than now, leaves the search starting
		// today.
		if (r_start != null && r_start.getTime() > now) {
			day.setTime(r_start);
		}
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Eight days cover today plus a full week, so a time already past today is still found
		// next week. Example: now is Monday 09:00, only Monday allowed, when1 "08:00": day 0 gives
		// 08:00, not after now; days 1 to 6 are skipped; day 7 returns next Monday 08:00.
		for (int i = 0; i < 8; i++, day.add(Calendar.DATE, 1)) {
			if (!r_days[day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]) {
				continue;
			}
			long r_best = -1;
			for (String when : r_whens) {
				// Only entries splitting into exactly two parts count, so "" and null are skipped,
				// as is an entry with seconds such as "08:00:00".
				String[] hm = (when == null) ? new String[0] : when.trim().split(":");
				if (hm.length != 2) {
					continue;
				}
				// Cloning keeps day at midnight for the next entry; seconds and milliseconds stay
				// zero from the truncation above.
				Calendar t = (Calendar) day.clone();
				t.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
				t.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
				// Keeps the earliest time later than now on this day; a time equal to now is not
				// picked.
				if (t.getTimeInMillis() > now && (r_best < 0 || t.getTimeInMillis() < r_best)) {
					r_best = t.getTimeInMillis();
				}
			}
			if (r_best >= 0) {
				return r_best;
			}
		}
		return -1;
	}
}
