/*
 * Reads, saves and builds questionnaire course rows in the wecarecourse table, keyed on
 * patientuserid, through the inherited database handle. readWeCareCourse turns the first row for a
 * user into a WeCareCourseDB. updateWeCareCourse upserts by first checking for an existing row,
 * and deleteWeCareCourse removes a user's rows. generateWeCareCourses fills a course with fixed
 * ids and types and a date window around the current month, then saves it through
 * updateWeCareCourse.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class WeCareCourseDBHelper extends _WeCareDBHelper {	
	
	public WeCareCourseDBHelper(Context context) {
		super(context);
	}
	
	/**
	 * Returns an open cursor over every course row of the user; the caller must close it.
	 */
	public Cursor findWeCareCourse(int userid) {
		String queryString = "SELECT * FROM wecarecourse WHERE patientuserid= ?"; 
		String[] whereArgs = new String[] {String.valueOf(userid)};
		Cursor c_r = database.rawQuery(queryString, whereArgs);		
		return c_r;
	}

	/*
	 * Read the course of the given user from the database, or null if there is none.
	 */
	public WeCareCourseDB readWeCareCourse(int userid) {

		WeCareCourseDB r_wecarescourse = null;
		Cursor r_cursor = findWeCareCourse(userid);

		// Only the first row is read, so a user with several course rows gets whichever row SQLite
		// returns first.
		if (r_cursor.moveToFirst()) {
			r_wecarescourse = new WeCareCourseDB();

			int r_id = r_cursor.getInt(r_cursor
					.getColumnIndex("_id"));
			int r_coursedataid = r_cursor.getInt(r_cursor
					.getColumnIndex("coursedataid"));
						
			int r_patientuserid = r_cursor.getInt(r_cursor
					.getColumnIndex("patientuserid"));
			
			int r_schemadataid = r_cursor.getInt(r_cursor
					.getColumnIndex("schemedataid"));
			
			
			String r_startdate = r_cursor.getString(r_cursor
					.getColumnIndex("startdate"));
			String r_enddate = r_cursor.getString(r_cursor
					.getColumnIndex("enddate"));
			
			int r_ctype = r_cursor.getInt(r_cursor
					.getColumnIndex("ctype"));
			int r_subtype = r_cursor.getInt(r_cursor
					.getColumnIndex("subtype"));
			int r_crttime = r_cursor.getInt(r_cursor
					.getColumnIndex("crttime"));

			r_wecarescourse._id = r_id;
			r_wecarescourse.coursedataid = r_coursedataid;
			r_wecarescourse.patientuserid = r_patientuserid;
			
			r_wecarescourse.schemedataid = r_schemadataid;
			
			r_wecarescourse.startdate = r_startdate;
			r_wecarescourse.enddate = r_enddate;
			r_wecarescourse.ctype = r_ctype;
			r_wecarescourse.subtype = r_subtype;

			r_wecarescourse.crttime = r_crttime;

			if (!r_cursor.isClosed())
				r_cursor.close();
		} else {
			if (!r_cursor.isClosed())
				r_cursor.close();
		}

		return r_wecarescourse;
	}
	
	public void updateWeCareCourse(WeCareCourseDB r_wecarescourse) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("coursedataid", r_wecarescourse.coursedataid);
		contentValues.put("patientuserid", r_wecarescourse.patientuserid);

		contentValues.put("schemedataid", r_wecarescourse.schemedataid);
		
		contentValues.put("startdate", r_wecarescourse.startdate);
		
		contentValues.put("enddate", r_wecarescourse.enddate);
		contentValues.put("ctype", r_wecarescourse.ctype);
		contentValues.put("subtype", r_wecarescourse.subtype);

		contentValues.put("crttime", r_wecarescourse.crttime);

		Cursor r_cursor = findWeCareCourse(r_wecarescourse.patientuserid);

		if (r_cursor.moveToFirst()) {
			if (!r_cursor.isClosed())
				r_cursor.close();

			// The update matches on patientuserid, so every course row of that user gets the same
			// values; _id is not written and keeps its value.
			database.updateWithOnConflict("wecarecourse", contentValues,
							"patientuserid=?", new String[]{String.valueOf(r_wecarescourse.patientuserid)}, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			if (!r_cursor.isClosed())
				r_cursor.close();

			database.insert("wecarecourse", null, contentValues);
		}

	}	
	
	
	public void deleteWeCareCourse(int userid) {
		String[] whereArgs = new String[] { String.valueOf(userid) };

		database.delete("wecarecourse", "patientuserid=?", whereArgs);
	}
	
	
	public void generateWeCareCourses(int userid)
	{
		// Every field this method sets replaces the record's default, so only _id keeps its
		// default and it is never written.
		WeCareCourseDB r_wecarescourse = new WeCareCourseDB();			
		
		Calendar calendar=Calendar.getInstance();                 
	    int yyyy=calendar.get(Calendar.YEAR);          
	    int mm=calendar.get(Calendar.MONTH)+1;           
	    calendar.get(Calendar.DATE);                 
	    // Number of days in the current month, used below to cap the end day.
	    int maxDate=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	         
	    r_wecarescourse.coursedataid = 111;
	    r_wecarescourse.patientuserid = userid;
	    // Clones are used so the current date held in calendar is not moved.
	    Calendar prev = (Calendar) calendar.clone();
	    prev.set(Calendar.DAY_OF_MONTH, 1);
	    prev.add(Calendar.MONTH, -1);
	    // The start is day 5 of the previous month, written with no zero padding. In January this
	    // gives December of the previous year, as year-12-5.
	    r_wecarescourse.startdate = prev.get(Calendar.YEAR)+"-"+(prev.get(Calendar.MONTH)+1)+"-"+5;
	    Calendar next = (Calendar) calendar.clone();
	    next.set(Calendar.DAY_OF_MONTH, 1);
	    next.add(Calendar.MONTH, 1);
	    // The end falls in the following month, on day min(days in current month − 2, days in next
	    // month). Example: a 31-day month followed by a 30-day month gives min(29, 30) = 29, and a
	    // 28-day month gives 26.
	    r_wecarescourse.enddate = next.get(Calendar.YEAR)+"-"+(next.get(Calendar.MONTH)+1)+"-"+Math.min(maxDate-2, next.getActualMaximum(Calendar.DAY_OF_MONTH));
	    r_wecarescourse.schemedataid = 2;
	    r_wecarescourse.ctype = 1;
	    r_wecarescourse.subtype = 1;
	    r_wecarescourse.crttime = 0;
	    
	    // Saving goes through the upsert, so an existing course row for this user is overwritten
	    // instead of duplicated.
	    updateWeCareCourse(r_wecarescourse);
	    
	}
	
}
