/*
 * Maps rows of the wecaretesttype table to WeCareTestTypeDB objects and back, and loads records in
 * bulk from a spreadsheet file. findWeCareBox and findWeCareTypes return open cursors, which
 * readWeCareTestType and readWeCareTypes copy into objects and then close. updateWeCareTestType is
 * an upsert keyed on wecare_testtype_id. importWeCareTestTypeDB passes each record read from the
 * file through it, so importing the same file again rewrites the matching rows and adds no
 * duplicates. The Java field names drop an underscore that the column names carry:
 * wecaretesttype_id maps to wecare_testtype_id.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrelix.common.util.MyFileUtility;

public class WeCareTestTypeDBHelper extends _WeCareDBHelper {

	public WeCareTestTypeDBHelper(Context context) {
		super(context);
	}
	
	/*
	 * Find the wecaretesttype with the given id
	 */
	public Cursor findWeCareBox(String wecaretesttype_id) {
		String queryString = "SELECT * FROM wecaretesttype WHERE wecare_testtype_id= ?"; 
		String[] whereArgs = new String[] {wecaretesttype_id};
		Cursor c_r = database.rawQuery(queryString, whereArgs);		
		return c_r;
	}

	/**
	 * No filter and no ORDER BY; the caller must close the cursor.
	 */
	public Cursor findWeCareTypes() {
		String queryString = "SELECT * FROM wecaretesttype";
		Cursor c_r = database.rawQuery(queryString, null);
		
		return c_r;
	}	
	
	/*
	 * Read one wecaretesttype from the database, or null if there is none.
	 */
	public WeCareTestTypeDB readWeCareTestType(String wecaretesttype_id) {

		WeCareTestTypeDB r_wecaretesttype = null;
		Cursor r_cursor = findWeCareBox(wecaretesttype_id);

		// Only the first matching row is copied, and the cursor is closed on both branches.
		if (r_cursor.moveToFirst()) {
			r_wecaretesttype = new WeCareTestTypeDB();

			int r_id = r_cursor.getInt(r_cursor
					.getColumnIndex("_id"));
			String r_wecaretesttype_id = r_cursor.getString(r_cursor
					.getColumnIndex("wecare_testtype_id"));
			String r_wecaretesttype_name_c = r_cursor.getString(r_cursor
					.getColumnIndex("wecare_testtype_name_c"));
			String r_wecaretesttype_name_e = r_cursor.getString(r_cursor
					.getColumnIndex("wecare_testtype_name_e"));
			String r_field1 = r_cursor.getString(r_cursor
					.getColumnIndex("field1"));
			String r_field2 = r_cursor.getString(r_cursor
					.getColumnIndex("field2"));
			String r_field3 = r_cursor.getString(r_cursor
					.getColumnIndex("field3"));
			String r_field4 = r_cursor.getString(r_cursor
					.getColumnIndex("field4"));

			r_wecaretesttype._id = r_id;
			r_wecaretesttype.wecaretesttype_id = r_wecaretesttype_id;
			r_wecaretesttype.wecaretesttype_name_c = r_wecaretesttype_name_c;
			r_wecaretesttype.wecaretesttype_name_e = r_wecaretesttype_name_e;
			r_wecaretesttype.field1 = r_field1;
			r_wecaretesttype.field2 = r_field2;
			r_wecaretesttype.field3 = r_field3;
			r_wecaretesttype.field4 = r_field4;

			if (!r_cursor.isClosed())
				r_cursor.close();
		} else {
			if (!r_cursor.isClosed())
				r_cursor.close();
		}

		return r_wecaretesttype;
	}

	public WeCareTestTypeDB[] readWeCareTypes() {
		WeCareTestTypeDB r_wecaretesttypes[] = null;
		Cursor r_cursor = findWeCareTypes();
		
		// No rows gives null, not an empty array, so callers must check for null.
		if(r_cursor.getCount() <= 0) {
			r_wecaretesttypes = null;

			if (!r_cursor.isClosed())
				r_cursor.close();
		} else {
			int r_i = 0;
			
			// Sized from the row count; r_i moves one slot per row, so each row fills exactly one
			// element.
			r_wecaretesttypes = new WeCareTestTypeDB[r_cursor.getCount()];

			if (r_cursor.moveToFirst()) {
				do {		
					r_wecaretesttypes[r_i] = new WeCareTestTypeDB();
										
					int r_id = r_cursor.getInt(r_cursor
							.getColumnIndex("_id"));
					String r_wecaretesttype_id = r_cursor.getString(r_cursor
							.getColumnIndex("wecare_testtype_id"));
					String r_wecaretesttype_name_c = r_cursor.getString(r_cursor
							.getColumnIndex("wecare_testtype_name_c"));
					String r_wecaretesttype_name_e = r_cursor.getString(r_cursor
							.getColumnIndex("wecare_testtype_name_e"));
					String r_field1 = r_cursor.getString(r_cursor
							.getColumnIndex("field1"));
					String r_field2 = r_cursor.getString(r_cursor
							.getColumnIndex("field2"));
					String r_field3 = r_cursor.getString(r_cursor
							.getColumnIndex("field3"));
					String r_field4 = r_cursor.getString(r_cursor
							.getColumnIndex("field4"));
					
					r_wecaretesttypes[r_i]._id = r_id;
					r_wecaretesttypes[r_i].wecaretesttype_id = r_wecaretesttype_id;
					r_wecaretesttypes[r_i].wecaretesttype_name_c = r_wecaretesttype_name_c;
					r_wecaretesttypes[r_i].wecaretesttype_name_e = r_wecaretesttype_name_e;
					r_wecaretesttypes[r_i].field1 = r_field1;
					r_wecaretesttypes[r_i].field2 = r_field2;
					r_wecaretesttypes[r_i].field3 = r_field3;
					r_wecaretesttypes[r_i].field4 = r_field4;
					
					r_i++;
				} while (r_cursor.moveToNext());
			}

			if (!r_cursor.isClosed())
				r_cursor.close();
		}
			
		return r_wecaretesttypes;
	}

	public void updateWeCareTestType(WeCareTestTypeDB wecaretesttype) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("wecare_testtype_id", wecaretesttype.wecaretesttype_id);
		contentValues.put("wecare_testtype_name_c", wecaretesttype.wecaretesttype_name_c);
		contentValues.put("wecare_testtype_name_e", wecaretesttype.wecaretesttype_name_e);
		contentValues.put("field1", wecaretesttype.field1);
		contentValues.put("field2", wecaretesttype.field2);
		contentValues.put("field3", wecaretesttype.field3);
		contentValues.put("field4", wecaretesttype.field4);
				
		// This is only an existence check, and the cursor is closed before the write so no read
		// cursor stays open.
		Cursor r_cursor = findWeCareBox(wecaretesttype.wecaretesttype_id);

		if (r_cursor.moveToFirst()) {
			if (!r_cursor.isClosed())
				r_cursor.close();

			// _id is not written, so an update keeps it; every row with this wecare_testtype_id
			// gets the same values.
			database.updateWithOnConflict("wecaretesttype", contentValues,
							"wecare_testtype_id=?", new String[]{String.valueOf(wecaretesttype.wecaretesttype_id)}, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			if (!r_cursor.isClosed())
				r_cursor.close();

			database.insert("wecaretesttype", null, contentValues);
		}

	}

	public void deleteWeCareTestType(String wecaretesttype_id) {
		String[] whereArgs = new String[] { wecaretesttype_id };

		database.delete("wecaretesttype", "wecare_testtype_id=?", whereArgs);
	}
	
	public boolean importWeCareTestTypeDB(String wecaretesttype_file) {
		// Records are read from the named file using the context inherited from the base helper.
		WeCareTestTypeDB r_wecaretesttype[] = MyFileUtility.readWeCareTestTypeFromExcel(context, wecaretesttype_file);
		
		// A null result from the reader is reported as false; an empty array still returns true
		// after writing nothing.
		if(r_wecaretesttype == null) {
			return false;
		}
		
		// Each record is upserted on its own, so records before one that fails stay saved.
		for(int i=0; i<r_wecaretesttype.length; ++i) {		
			updateWeCareTestType(r_wecaretesttype[i]);
		}
		
		return true;
	}
}
