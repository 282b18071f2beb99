/*
 * Maps rows of the wecarebox table to WeCareBoxDB objects and back, through the database handle
 * inherited from _WeCareDBHelper. The two find methods return open cursors, which their callers
 * must close. readWeCareBox and readWeCareBoxes copy every column into objects and close their
 * cursor before returning. updateWeCareBox is an upsert keyed on wecarebox_id: it checks for an
 * existing row with findWeCareBox, then updates or inserts.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WeCareBoxDBHelper extends _WeCareDBHelper {

	public WeCareBoxDBHelper(Context context) {
		super(context);
	}

	/*
	 * Find the wecarebox with the given id
	 */
	public Cursor findWeCareBox(String wecarebox_id) {
		// The id is bound as a parameter instead of being joined into the SQL text, so its
		// characters are read as data and not as SQL.
		String queryString = "SELECT * FROM wecarebox WHERE wecarebox_id= ?";
		String[] whereArgs = new String[] { wecarebox_id };
		Cursor c_r = database.rawQuery(queryString, whereArgs);
		return c_r;
	}

	/**
	 * Returns a cursor over every row with no filter and no ORDER BY, so row order is whatever
	 * SQLite returns; the caller owns the cursor and must close it.
	 */
	public Cursor findWeCareBoxs() {
		String queryString = "SELECT * FROM wecarebox";
		Cursor c_r = database.rawQuery(queryString, null);
		return c_r;
	}

	/*
	 * Read one wecarebox from the database, or null if there is none.
	 */
	public WeCareBoxDB readWeCareBox(String wecarebox_id) {
		WeCareBoxDB r_wecarebox = null;
		Cursor r_cursor = findWeCareBox(wecarebox_id);

		// Only the first matching row is copied; if several rows share the id, the others are
		// ignored.
		if (r_cursor.moveToFirst()) {
			r_wecarebox = new WeCareBoxDB();

			// Each column is looked up by name, so the table must carry exactly these column
			// names.
			int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
			String r_wecarebox_id = r_cursor.getString(r_cursor
					.getColumnIndex("wecarebox_id"));
			String r_wecarebox_name = r_cursor.getString(r_cursor
					.getColumnIndex("wecarebox_name"));
			String r_prod_release = r_cursor.getString(r_cursor
					.getColumnIndex("prod_release"));
			String r_prod_date = r_cursor.getString(r_cursor
					.getColumnIndex("prod_date"));
			String r_prod_time = r_cursor.getString(r_cursor
					.getColumnIndex("prod_time"));
			String r_hw_ver = r_cursor
					.getString(r_cursor.getColumnIndex("hw_ver"));
			String r_firmware_ver = r_cursor.getString(r_cursor
					.getColumnIndex("firmware_ver"));

			r_wecarebox._id = r_id;
			r_wecarebox.wecarebox_id = r_wecarebox_id;
			r_wecarebox.wecarebox_name = r_wecarebox_name;
			r_wecarebox.prod_release = r_prod_release;
			r_wecarebox.prod_date = r_prod_date;
			r_wecarebox.prod_time = r_prod_time;
			r_wecarebox.hw_ver = r_hw_ver;
			r_wecarebox.firmware_ver = r_firmware_ver;

			// The cursor is closed on both branches, so no query handle stays open whichever way
			// the lookup goes.
			if (!r_cursor.isClosed())
				r_cursor.close();
		} else {
			if (!r_cursor.isClosed())
				r_cursor.close();
		}

		return r_wecarebox;
	}

	public WeCareBoxDB[] readWeCareBoxes() {
		WeCareBoxDB r_wecareboxes[] = null;
		Cursor r_cursor = findWeCareBoxs();

		// An empty table yields null, not a zero-length array, so callers must null-check the
		// result.
		if (r_cursor.getCount() <= 0) {
			r_wecareboxes = null;

			if (!r_cursor.isClosed())
				r_cursor.close();
		} else {
			int r_i = 0;

			// The array is sized from the row count, and r_i advances once per row, so after the
			// loop it equals that count.
			r_wecareboxes = new WeCareBoxDB[r_cursor.getCount()];

			if (r_cursor.moveToFirst()) {
				do {
					r_wecareboxes[r_i] = new WeCareBoxDB();

					int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
					String r_wecarebox_id = r_cursor.getString(r_cursor
							.getColumnIndex("wecarebox_id"));
					String r_wecarebox_name = r_cursor.getString(r_cursor
							.getColumnIndex("wecarebox_name"));
					String r_prod_release = r_cursor.getString(r_cursor
							.getColumnIndex("prod_release"));
					String r_prod_date = r_cursor.getString(r_cursor
							.getColumnIndex("prod_date"));
					String r_prod_time = r_cursor.getString(r_cursor
							.getColumnIndex("prod_time"));
					String r_hw_ver = r_cursor.getString(r_cursor
							.getColumnIndex("hw_ver"));
					String r_firmware_ver = r_cursor.getString(r_cursor
							.getColumnIndex("firmware_ver"));

					r_wecareboxes[r_i]._id = r_id;
					r_wecareboxes[r_i].wecarebox_id = r_wecarebox_id;
					r_wecareboxes[r_i].wecarebox_name = r_wecarebox_name;
					r_wecareboxes[r_i].prod_release = r_prod_release;
					r_wecareboxes[r_i].prod_date = r_prod_date;
					r_wecareboxes[r_i].prod_time = r_prod_time;
					r_wecareboxes[r_i].hw_ver = r_hw_ver;
					r_wecareboxes[r_i].firmware_ver = r_firmware_ver;

					r_i++;
				} while (r_cursor.moveToNext());
			}

			if (!r_cursor.isClosed())
				r_cursor.close();
		}

		return r_wecareboxes;
	}

	public void updateWeCareBox(WeCareBoxDB wecarebox) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("wecarebox_id", wecarebox.wecarebox_id);
		contentValues.put("wecarebox_name", wecarebox.wecarebox_name);
		contentValues.put("prod_release", wecarebox.prod_release);
		contentValues.put("prod_date", wecarebox.prod_date);
		contentValues.put("prod_time", wecarebox.prod_time);
		contentValues.put("hw_ver", wecarebox.hw_ver);
		contentValues.put("firmware_ver", wecarebox.firmware_ver);

		// This lookup only decides between update and insert; the cursor is closed before the
		// write so it is not held open while writing.
		Cursor r_cursor = findWeCareBox(wecarebox.wecarebox_id);

		if (r_cursor.moveToFirst()) {
			if (!r_cursor.isClosed())
				r_cursor.close();

			// _id is not in contentValues, so an update keeps the row's existing _id and an insert
			// leaves it to the table. Every row whose wecarebox_id matches is rewritten with the
			// same values.
			database.updateWithOnConflict("wecarebox", contentValues,
					"wecarebox_id=?", new String[]{String.valueOf(wecarebox.wecarebox_id)}, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			if (!r_cursor.isClosed())
				r_cursor.close();

			database.insert("wecarebox", null, contentValues);
		}

	}

}
