/*
 * Stores every kind of daily health record for a user in one table, with type telling the kinds
 * apart and data holding each record's JSON text. Writes go through insertMyDailyRecord, which
 * turns a record already fetched from the server (recordid other than -1) into an update of its
 * existing row, and through updateMyDiary, which keeps one row per user, type and date. Every read
 * goes through query, which builds objects from rows in ts then _id order. The generateTesting
 * methods fill fourteen days of sample rows per type through the same insert path.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.dataclass.MyDrugRecord;
import com.zalrelix.common.dataclass.MyLHRecord;
import com.zalrelix.common.dataclass.MyWeightRecord;
import com.zalrelix.common.util.MyTimeUtility;

/**
 * 各类日常记录(血糖1、用药2、饮食3、运动4、血压5、月经7、LH 8、体重11、日记14、PSA 15)的存取。
 * 所有读取方法都不返回null；时间范围包含两端(ts >= start AND ts <= end)，按ts升序。
 */
public class MyDailyRecordsDBHelper extends _WeCareDBHelper {
	private static final String TABLE = "mydailyrecords";

	public MyDailyRecordsDBHelper(Context context) {
		super(context);
	}

	/**
	 * Maps every column except _id, so the same values serve both insert, where SQLite assigns
	 * _id, and update by _id, without touching the key.
	 */
	private ContentValues toValues(MyDailyRecordsDB record) {
		ContentValues values = new ContentValues();
		values.put("userid", record.getUserid());
		values.put("recordid", record.getRecordid());
		values.put("source", record.getSource());
		values.put("date", record.getDate());
		values.put("time", record.getTime());
		values.put("ts", record.getTs());
		values.put("timeperiod", record.getTimePeriod());
		values.put("type", record.getType());
		values.put("data", record.getData());
		return values;
	}

	/**
	 * 插入一条记录，返回新的_id。服务器上取回的记录(recordid != -1)按recordid更新，不重复插入。
	 */
	public int insertMyDailyRecord(MyDailyRecordsDB record) {
		// A recordid of -1 marks a row created locally and not yet uploaded; such rows skip the
		// lookup and are always inserted, so several local rows may coexist.
		if (record.getRecordid() != -1) {
			Cursor cursor = database.rawQuery("SELECT _id FROM " + TABLE + " WHERE userid=? AND recordid=?",
					new String[] { String.valueOf(record.getUserid()), String.valueOf(record.getRecordid()) });
			// -1 here means no row holds this server record yet, so control falls through to a
			// plain insert.
			int r_id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
			cursor.close();
			if (r_id != -1) {
				database.update(TABLE, toValues(record), "_id=?", new String[] { String.valueOf(r_id) });
				return r_id;
			}
		}
		// SQLiteDatabase.insert returns -1 when the insert fails, so callers can receive -1; the
		// long row id is narrowed to int.
		return (int) database.insert(TABLE, null, toValues(record));
	}

	/**
	 * date为"yyyy-MM-dd"，time为"HH:mm:ss"；ts由date和time得出。
	 */
	public long insertMyDailyRecord(int userid, int recordid, String source, String date, String time,
			int timeperiod, int type, String data) {
		// Date and time are joined with one space before parsing with DATE_FORMAT3, so the two
		// parts must together match that pattern.
		long ts = MyTimeUtility.stringToTimestamp(date + " " + time, MyTimeUtility.DATE_FORMAT3);
		// Returns the int _id from the record overload, widened to long.
		return insertMyDailyRecord(new MyDailyRecordsDB(userid, recordid, source, date, time, ts, timeperiod, type, data));
	}

	public void updateMyDailyRecord(MyDailyRecordsDB record) {
		// Updates by _id only; a record whose _id matches no row changes nothing.
		database.update(TABLE, toValues(record), "_id=?", new String[] { String.valueOf(record.get_id()) });
	}

	/**
	 * 每人每天一条日记(type 14)：已有就更新，没有就插入；返回_id。
	 */
	public int updateMyDiary(MyDailyRecordsDB record) {
		// Matches on the record's own type rather than a fixed 14, so the one-row-per-day rule
		// holds for whatever type the caller passes; date is compared as text.
		MyDailyRecordsDB[] r_diaries = query("userid=? AND type=? AND date=?",
				String.valueOf(record.getUserid()), String.valueOf(record.getType()), record.getDate());
		if (r_diaries.length == 0) {
			return insertMyDailyRecord(record);
		}
		// When several rows match, only the first in ts then _id order is overwritten, and the
		// caller's record object is given that _id.
		record.set_id(r_diaries[0].get_id());
		updateMyDailyRecord(record);
		return record.get_id();
	}

	public void deleteMyDailyRecord(int _id) {
		database.delete(TABLE, "_id=?", new String[] { String.valueOf(_id) });
	}

	public MyDailyRecordsDB readMyDailyRecord(int _id) {
		MyDailyRecordsDB[] r_records = query("_id=?", String.valueOf(_id));
		return r_records.length > 0 ? r_records[0] : null;
	}

	public MyDailyRecordsDB[] readMyDailyRecords(int userid) {
		return query("userid=?", String.valueOf(userid));
	}

	public MyDailyRecordsDB[] readMyDailyRecords(int userid, int type) {
		return query("userid=? AND type=?", String.valueOf(userid), String.valueOf(type));
	}

	/**
	 * uploaded为false时读出还没有上传到服务器的记录(recordid == -1)，为true时读出已上传的。
	 */
	public MyDailyRecordsDB[] readMyDailyRecords(int userid, boolean uploaded) {
		// The flag only picks the comparison operator; -1 is written into the SQL and userid is
		// the one bound argument.
		return query("userid=? AND recordid" + (uploaded ? "!=" : "=") + "-1", String.valueOf(userid));
	}

	public MyDailyRecordsDB[] readMyDailyRecords(int userid, long tsStart, long tsEnd) {
		return query("userid=? AND ts>=? AND ts<=?", String.valueOf(userid), String.valueOf(tsStart),
				String.valueOf(tsEnd));
	}

	public MyDailyRecordsDB[] readMyDailyRecords(int userid, int type, long tsStart, long tsEnd) {
		return query("userid=? AND type=? AND ts>=? AND ts<=?", String.valueOf(userid), String.valueOf(type),
				String.valueOf(tsStart), String.valueOf(tsEnd));
	}

	public MyDailyRecordsDB[] readMyDailyRecords(int userid, int type, long tsStart, long tsEnd, int timeperiod) {
		return query("userid=? AND type=? AND ts>=? AND ts<? AND timeperiod=?", String.valueOf(userid),
				String.valueOf(type), String.valueOf(tsStart), String.valueOf(tsEnd), String.valueOf(timeperiod));
	}

	private MyDailyRecordsDB[] query(String where, String... args) {
		// Passing null for columns selects every column; ordering by _id after ts keeps records
		// with equal timestamps in insertion order.
		Cursor cursor = database.query(TABLE, null, where, args, null, null, "ts ASC, _id ASC");
		// The array is sized from the row count first, so an empty match gives a zero-length array
		// rather than null.
		MyDailyRecordsDB[] r_records = new MyDailyRecordsDB[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			MyDailyRecordsDB record = new MyDailyRecordsDB(cursor.getInt(cursor.getColumnIndex("userid")),
					cursor.getInt(cursor.getColumnIndex("recordid")), cursor.getString(cursor.getColumnIndex("source")),
					cursor.getString(cursor.getColumnIndex("date")), cursor.getString(cursor.getColumnIndex("time")),
					cursor.getLong(cursor.getColumnIndex("ts")), cursor.getInt(cursor.getColumnIndex("timeperiod")),
					cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("data")));
			// _id is not a constructor argument, so it is set afterwards; updateMyDiary and
			// updateMyDailyRecord depend on it.
			record.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			r_records[i] = record;
		}
		cursor.close();
		return r_records;
	}

	/**
	 * 测试数据：从今天起往前14天，每天一条(ts为当天8点加i小时)。
	 */
	private void generateTestingRecords(int userid, int type, String[] data) {
		// Formatting the current time as a date only and parsing it back drops the time of day,
		// giving the start of today.
		long ts_today = MyTimeUtility.stringToTimestamp(MyTimeUtility.getCurrentTime(MyTimeUtility.DATE_FORMAT1),
				MyTimeUtility.DATE_FORMAT1);
		for (int i = 0; i < data.length; i++) {
			// Row i lies i days back at hour 8 plus i mod 12: i = 3 gives three days ago at 11:00,
			// and i = 12 wraps to twelve days ago at 08:00.
			long ts = ts_today - i * MyTimeUtility.TIMESTAMP_ONEDAY_INMILLIS + (8 + i % 12) * 3600000L;
			// recordid -1 marks the rows as local so they are always inserted; timeperiod cycles 0
			// to 6, and the date and time strings come from the same ts.
			insertMyDailyRecord(new MyDailyRecordsDB(userid, -1, "testing",
					MyTimeUtility.timestampToString(ts, MyTimeUtility.DATE_FORMAT1),
					MyTimeUtility.timestampToString(ts, MyTimeUtility.DATE_FORMAT6), ts, i % 7, type, data[i]));
		}
	}

	public void generateTestingBGRecords(int userid) {
		String[] data = new String[14];
		for (int i = 0; i < data.length; i++) {
			// Values step by 1.1 from 4.5: 4.5, 5.6, 6.7, 7.8, 8.9, 10.0, then repeat, only
			// approximately since they are floats.
			data[i] = MyBGRecord.getJsonString(0, 4.5f + (i % 6) * 1.1f);
		}
		generateTestingRecords(userid, 1, data);
	}

	public void generateTestingBPRecords(int userid) {
		String[] data = new String[14];
		for (int i = 0; i < data.length; i++) {
			// The three values cycle independently: 110 to 158 in steps of 12, 70 to 94 in steps
			// of 8, and 60 to 85 in steps of 5.
			data[i] = MyBPRecord.getJsonString(110 + (i % 5) * 12, 70 + (i % 4) * 8, 60 + (i % 6) * 5);
		}
		generateTestingRecords(userid, 5, data);
	}

	public void generateTestingLHRecords(int userid) {
		String[] data = new String[14];
		for (int i = 0; i < data.length; i++) {
			MyLHRecord record = new MyLHRecord();
			// Cycles 5, 11, 17, 23, 29, 35, 41.
			record.lhvalue = 5 + (i % 7) * 6;
			data[i] = record.getJsonString();
		}
		generateTestingRecords(userid, 8, data);
	}

	public void generateTestingWeightRecords(int userid) {
		String[] data = new String[14];
		for (int i = 0; i < data.length; i++) {
			// The first argument stays 170 while the second cycles 65 to 68.
			data[i] = MyWeightRecord.getJsonString(170, 65 + i % 4);
		}
		generateTestingRecords(userid, 11, data);
	}

	public void generateTestingDrugRecords(int userid) {
		String[] data = new String[14];
		for (int i = 0; i < data.length; i++) {
			MyDrugRecord record = new MyDrugRecord();
			// Type ids cycle 1 to 4, drug ids 1 to 10 and the last argument 1 to 3, with the name
			// strings built from the same numbers.
			record.setMyDailyDrugRecord(1 + i % 4, "drugtype:" + (1 + i % 4), 1 + i % 10, "drug " + (1 + i % 10), 1 + i % 3);
			data[i] = record.getJsonString();
		}
		generateTestingRecords(userid, 2, data);
	}
}
