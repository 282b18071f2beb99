/*
 * Stores medicine reminders in the medicinealarm table through the database from _WeCareDBHelper.
 * updateAlarm maps every field except _id to a column and upserts the row. The reads share query,
 * which rebuilds MedicineAlarmDB objects in _id order. Booleans go in through ContentValues and
 * come back as integers compared with 0.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 服药提醒表medicinealarm的存取。
 */
public class MedicineAlarmDBHelper extends _WeCareDBHelper {
	/**
	 * Weekday column names, Sunday first; they must line up index by index with r_repeat below and
	 * with the repeat reads in query.
	 */
	private static final String[] REPEAT_COLUMNS = { "repeat_sun", "repeat_mon", "repeat_tue", "repeat_wed",
			"repeat_thu", "repeat_fri", "repeat_sat" };

	public MedicineAlarmDBHelper(Context context) {
		super(context);
	}

	/**
	 * 按_id插入或更新，返回这一行的_id。
	 */
	public long updateAlarm(MedicineAlarmDB alarm) {
		// _id is left out of values, so the database assigns it on insert and an update never
		// changes it.
		ContentValues values = new ContentValues();
		values.put("userid", alarm.getUserid());
		values.put("who", alarm.getWho());
		values.put("what", alarm.getWhat());
		values.put("nosperday", alarm.getNosperday());
		values.put("when1", alarm.getWhen1());
		values.put("when2", alarm.getWhen2());
		values.put("when3", alarm.getWhen3());
		values.put("when4", alarm.getWhen4());
		values.put("startfrom", alarm.getStartfrom());
		values.put("enabled", alarm.isEnabled());
		boolean[] r_repeat = { alarm.isRepeatSunday(), alarm.isRepeatMonday(), alarm.isRepeatTuesday(),
				alarm.isRepeatWednesday(), alarm.isRepeatThursday(), alarm.isRepeatFriday(), alarm.isRepeatSaturday() };
		for (int i = 0; i < REPEAT_COLUMNS.length; i++) {
			values.put(REPEAT_COLUMNS[i], r_repeat[i]);
		}
		// An alarm that has an id is updated. If its id is -1, or no row matches, a new row is
		// inserted and its new row id is returned. Example: an alarm with _id 7 whose row was
		// deleted gets 0 rows from the update, so it is inserted under a fresh id, which the
		// caller must keep.
		if (alarm.get_id() != -1
				&& database.update("medicinealarm", values, "_id=?", new String[] { String.valueOf(alarm.get_id()) }) > 0) {
			return alarm.get_id();
		}
		// Returns the new row id, or -1 if the insert fails.
		return database.insert("medicinealarm", null, values);
	}

	public void deleteAlarm(int _id) {
		database.delete("medicinealarm", "_id=?", new String[] { String.valueOf(_id) });
	}

	public MedicineAlarmDB readAlarm(int _id) {
		MedicineAlarmDB[] r_alarms = query("_id=?", String.valueOf(_id));
		return r_alarms.length > 0 ? r_alarms[0] : null;
	}

	public MedicineAlarmDB[] readAlarms(int userid) {
		return query("userid=?", String.valueOf(userid));
	}

	/**
	 * Takes exactly one where argument; every caller filters on one column.
	 */
	private MedicineAlarmDB[] query(String where, String arg) {
		Cursor cursor = database.query("medicinealarm", null, where, new String[] { arg }, null, null, "_id ASC");
		MedicineAlarmDB[] r_alarms = new MedicineAlarmDB[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			MedicineAlarmDB alarm = new MedicineAlarmDB();
			alarm.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			alarm.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
			alarm.setWho(cursor.getString(cursor.getColumnIndex("who")));
			alarm.setWhat(cursor.getString(cursor.getColumnIndex("what")));
			alarm.setNosperday(cursor.getInt(cursor.getColumnIndex("nosperday")));
			alarm.setWhen1(cursor.getString(cursor.getColumnIndex("when1")));
			alarm.setWhen2(cursor.getString(cursor.getColumnIndex("when2")));
			alarm.setWhen3(cursor.getString(cursor.getColumnIndex("when3")));
			alarm.setWhen4(cursor.getString(cursor.getColumnIndex("when4")));
			alarm.setStartfrom(cursor.getString(cursor.getColumnIndex("startfrom")));
			// SQLite has no boolean type; true is stored as 1, so any nonzero value reads back as
			// true.
			alarm.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) != 0);
			alarm.setRepeatSunday(cursor.getInt(cursor.getColumnIndex("repeat_sun")) != 0);
			alarm.setRepeatMonday(cursor.getInt(cursor.getColumnIndex("repeat_mon")) != 0);
			alarm.setRepeatTuesday(cursor.getInt(cursor.getColumnIndex("repeat_tue")) != 0);
			alarm.setRepeatWednesday(cursor.getInt(cursor.getColumnIndex("repeat_wed")) != 0);
			alarm.setRepeatThursday(cursor.getInt(cursor.getColumnIndex("repeat_thu")) != 0);
			alarm.setRepeatFriday(cursor.getInt(cursor.getColumnIndex("repeat_fri")) != 0);
			alarm.setRepeatSaturday(cursor.getInt(cursor.getColumnIndex("repeat_sat")) != 0);
			r_alarms[i] = alarm;
		}
		cursor.close();
		return r_alarms;
	}
}
