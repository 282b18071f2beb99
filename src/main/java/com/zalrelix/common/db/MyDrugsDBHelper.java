/*
 * Manages the mydrugs table, which links a user_id to a drug_id and its drugtype_id, through the
 * inherited database handle. findMyDrugs, the two-argument readMyDrugs and getAllMyDrugs return
 * open cursors. The one-argument readMyDrugs copies a user's rows into MyDrugsDB objects and
 * closes its cursor. updateMyDrugs upserts on the (user_id, drug_id) pair, and the two
 * deleteMyDrugs overloads remove rows by _id or by that pair.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class MyDrugsDBHelper extends _WeCareDBHelper {

	public MyDrugsDBHelper(Context context) {
		super(context);
	}
	
	public Cursor findMyDrugs(int user_id) {
		String r_queryString = "SELECT * FROM mydrugs WHERE user_id= ?";
		String[] r_whereArgs = new String[]{ String.valueOf(user_id) };
		Cursor r_cursor = database.rawQuery(r_queryString, r_whereArgs);
		return r_cursor;
	}

	/**
	 * A user with no drugs gets an empty array, never null, because the array is sized from
	 * getCount before the loop.
	 */
	public MyDrugsDB[] readMyDrugs(int user_id) {
		int r_i = 0;
		Cursor r_cursor = findMyDrugs(user_id);
		MyDrugsDB[] r_mydurgs = new MyDrugsDB[r_cursor.getCount()];

		if (r_cursor.moveToFirst()) {
			do {
				r_mydurgs[r_i] = new MyDrugsDB();
			
				int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
				int r_userid = r_cursor.getInt(r_cursor.getColumnIndex("user_id"));
				int r_drugtypeid = r_cursor.getInt(r_cursor.getColumnIndex("drugtype_id"));
				int r_drugid = r_cursor.getInt(r_cursor.getColumnIndex("drug_id"));
				
				r_mydurgs[r_i].set_id( r_id );
				r_mydurgs[r_i].setUser_id( r_userid );
				r_mydurgs[r_i].setDrugtype_id( r_drugtypeid );
				r_mydurgs[r_i].setDrug_id( r_drugid );
				
				r_i++;
			} while (r_cursor.moveToNext());
		}
		if(!r_cursor.isClosed()){
			r_cursor.close();
		}
		return r_mydurgs;
	}
	
	/**
	 * Returns an open cursor rather than objects; updateMyDrugs uses it as its existence check and
	 * closes it afterwards.
	 */
	public Cursor readMyDrugs(int user_id, int drug_id) {
		String r_queryString = "SELECT * FROM mydrugs WHERE user_id= ? AND drug_id= ?";
		String[] r_whereArgs = new String[]{ String.valueOf(user_id), 
											 String.valueOf(drug_id)  };
		return database.rawQuery(r_queryString, r_whereArgs);
	}
	
	public Cursor getAllMyDrugs() {
		return database.rawQuery( "select * from mydrugs", null );
	}

	public void updateMyDrugs(MyDrugsDB mydrug) {
		
		int r_user_id = mydrug.getUser_id();
	    int r_drugtype_id = mydrug.getDrugtype_id();
		int r_drug_id = mydrug.getDrug_id();

		ContentValues values = new ContentValues();
		values.put("user_id", r_user_id);
		values.put("drugtype_id", r_drugtype_id);
		values.put("drug_id", r_drug_id);
		
		// drugtype_id is not part of the key, so saving the same user and drug with a new type
		// overwrites the type on the existing row instead of inserting a new one.
		Cursor r_cursor = readMyDrugs(r_user_id, r_drug_id);
		if (r_cursor.moveToFirst()) {
			String[] r_whereArgs = new String[]{ String.valueOf(r_user_id), 
					 	 						 String.valueOf(r_drug_id)  };
			database.update("mydrugs", values, "user_id=?" + " AND " 
					+ "drug_id= ?", r_whereArgs);
		}
		else {
			database.insert("mydrugs", null, values);
		}
		if (!r_cursor.isClosed()) {
			r_cursor.close();
		}
	}

	public void deleteMyDrugs(int _id) {
		String[] whereArgs = new String[] { String.valueOf(_id) };
		database.delete("mydrugs", "_id=?", whereArgs);
	}

	/**
	 * Removes every row for the user and drug pair, whereas the _id overload removes a single row.
	 */
	public void deleteMyDrugs(int user_id, int drug_id) {
		String[] whereArgs = new String[] { String.valueOf(user_id), 
											String.valueOf(drug_id) };
		database.delete("mydrugs", "user_id=?" + " AND "
				+ "drug_id= ?", whereArgs);
	}
}
