/*
 * Reads and writes one personal-configuration row per user id in the personalconfig table, using
 * the database field inherited from _WeCareDBHelper. findPersonalConfig runs the parameterized
 * lookup by userid that both readPersonalConfig and updatePersonalConfig start from.
 * readPersonalConfig copies every column of the first matching row into a PersonalConfigDB.
 * updatePersonalConfig serializes one back and updates or inserts, depending on whether the lookup
 * found a row. generatePersonalConfig seeds a user with a freshly constructed PersonalConfigDB
 * through that same update-or-insert path, and boolean settings travel as the text "true" or
 * "false" in both directions.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class PersonalConfigDBHelper extends _WeCareDBHelper {
	
	public PersonalConfigDBHelper (Context context){
		super(context);
	}
	
	//read all information about personalconfig for personalconfig.
	public PersonalConfigDB readPersonalConfig(int user_id) {
		 
		Cursor r_cursor;
		// Stays null when no row exists for the user, so callers get null rather than a default
		// configuration; generatePersonalConfig is the way to create the row first.
		PersonalConfigDB r_personalconfig= null;
		boolean flag_tmp;
		r_cursor = findPersonalConfig(user_id);
		// Only the first row is read, so if several rows share a userid the rest are ignored;
		// columns are looked up by name, so the column order produced by SELECT * does not matter.
		if (r_cursor.moveToFirst()) {
			r_personalconfig = new PersonalConfigDB();
			// _id is read back so the returned object carries the row key, although
			// updatePersonalConfig never writes _id and locates rows by userid instead.
			int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
			int r_userid = r_cursor.getInt(r_cursor.getColumnIndex("userid"));
			String str_breakfest = r_cursor.getString(r_cursor.getColumnIndex("breakfest"));
			String str_lunch = r_cursor.getString(r_cursor.getColumnIndex("lunch"));
			String str_dinner = r_cursor.getString(r_cursor.getColumnIndex("dinner"));
			String str_sleep = r_cursor.getString(r_cursor.getColumnIndex("sleep"));
			int start_weekday = r_cursor.getInt(r_cursor.getColumnIndex("start_weekday"));
			int default_menstruation_cycle = r_cursor.getInt(r_cursor.getColumnIndex("default_menstruation_cycle"));
			int default_menstruation_mduration = r_cursor.getInt(r_cursor.getColumnIndex("default_menstruation_mduration"));
			int default_menstruation_lhovulation = r_cursor.getInt(r_cursor.getColumnIndex("default_menstruation_lhovulation"));
			
			int manual_input_type = r_cursor.getInt(r_cursor.getColumnIndex("manual_input_type"));
			
			// boolean flags are stored as the strings "true" / "false"
			flag_tmp = (r_cursor.getString(r_cursor.getColumnIndex("flag_psa")).equals("true"))?true:false;
			boolean flag_psa = flag_tmp;
			flag_tmp = (r_cursor.getString(r_cursor.getColumnIndex("flag_bp")).equals("true"))?true:false;
			boolean flag_bp = flag_tmp;
			flag_tmp =(r_cursor.getString(r_cursor.getColumnIndex("flag_bg")).equals("true"))?true:false;
			boolean flag_bg = flag_tmp;
			flag_tmp = (r_cursor.getString(r_cursor.getColumnIndex("flag_daily")).equals("true"))?true:false;
			boolean flag_daily = flag_tmp;
			flag_tmp = (r_cursor.getString(r_cursor.getColumnIndex("flag_menstruation")).equals("true"))?true:false;
			boolean flag_menstruation = flag_tmp;
			flag_tmp =(r_cursor.getString(r_cursor.getColumnIndex("flag_showtitle")).equals("true"))?true:false;
			boolean flag_showtitle = flag_tmp;
			
			int default_calendar = r_cursor.getInt(r_cursor.getColumnIndex("default_calendar"));
			int theme = r_cursor.getInt(r_cursor.getColumnIndex("theme"));
			int language = r_cursor.getInt(r_cursor.getColumnIndex("language"));
			
			flag_tmp =(r_cursor.getString(r_cursor.getColumnIndex("flag_engineering_menu")).equals("true"))?true:false;
			boolean flag_engineering_menu = flag_tmp;
			
			flag_tmp =(r_cursor.getString(r_cursor.getColumnIndex("debug_flag")).equals("true"))?true:false;
			boolean debug_flag = flag_tmp;
			flag_tmp =(r_cursor.getString(r_cursor.getColumnIndex("flag_download_configfile")).equals("true"))?true:false;
			boolean flag_download_configfile = flag_tmp;
			
			String str_ssid = r_cursor.getString(r_cursor.getColumnIndex("ssid"));
			String str_wecare_url = r_cursor.getString(r_cursor.getColumnIndex("wecare_url"));
			String str_config_file = r_cursor.getString(r_cursor.getColumnIndex("config_file"));
			String str_testimage_file = r_cursor.getString(r_cursor.getColumnIndex("testimage_file"));
			int r_testimage_filecount = r_cursor.getInt(r_cursor.getColumnIndex("testimage_count"));
			
			r_personalconfig.set_id(r_id);
			r_personalconfig.setUserid(r_userid);
			r_personalconfig.setStr_breakfest(str_breakfest);
			r_personalconfig.setStr_lunch(str_lunch);
			r_personalconfig.setStr_dinner(str_dinner);
			r_personalconfig.setStr_sleep(str_sleep);
			r_personalconfig.setStart_weekday(start_weekday);
			r_personalconfig.setMenstruation_cycle(default_menstruation_cycle);
			r_personalconfig.setMenstruation_mduration(default_menstruation_mduration);
			r_personalconfig.setMenstruation_lhovulation(default_menstruation_lhovulation);
			
			r_personalconfig.manual_input_type = manual_input_type;
			
			r_personalconfig.setFlag_psa(flag_psa);
			r_personalconfig.setFlag_bp(flag_bp);
			r_personalconfig.setFlag_bg(flag_bg);
			r_personalconfig.setFlag_daily(flag_daily);
			r_personalconfig.setFlag_menstruation(flag_menstruation);
			r_personalconfig.setFlag_showtitle(flag_showtitle);
			
			r_personalconfig.setDefault_calendar(default_calendar);
			r_personalconfig.setThemeid(theme);
			r_personalconfig.setLanguage_id(language);
			
			r_personalconfig.setFlag_engineering_menu(flag_engineering_menu);
			
			r_personalconfig.setDebug_flag(debug_flag);
			r_personalconfig.setFlag_download_configfile(flag_download_configfile);
			
			r_personalconfig.ssid_wecare_box = str_ssid;
			r_personalconfig.wecare_box_url = str_wecare_url;
			r_personalconfig.config_filename = str_config_file;
			
			r_personalconfig.test_image_filename = str_testimage_file;
			r_personalconfig.test_image_file_count = r_testimage_filecount;

			// The cursor is closed on both branches once values are copied out, because the
			// returned object holds plain values and no longer needs it.
			if (!r_cursor.isClosed()) {
				r_cursor.close();
			}
		}
		else {
			if (!r_cursor.isClosed()) {
				r_cursor.close();
			}
		}
		
		return r_personalconfig;
	}
	
	/**
	 * Writes every setting of the given object, keyed by its userid: an existing row is updated in
	 * place and a missing one is inserted, so a first call inserts and a second call for the same
	 * user updates that row instead of adding another.
	 */
	public void updatePersonalConfig(PersonalConfigDB personalconfig) {
		
		ContentValues values = new ContentValues();
		
		// userid is part of the values so an inserted row receives it; on the update path it
		// rewrites the same value the WHERE clause matched.
		values.put("userid", personalconfig.getUserid());
		
		values.put("breakfest", personalconfig.getStr_breakfest());
		values.put("lunch", personalconfig.getStr_lunch());
		values.put("dinner", personalconfig.getStr_dinner());
		values.put("sleep", personalconfig.getStr_sleep());
		values.put("start_weekday", personalconfig.getStart_weekday());
		values.put("default_menstruation_cycle", personalconfig.getMenstruation_cycle());
		values.put("default_menstruation_mduration", personalconfig.getMenstruation_mduration());
		values.put("default_menstruation_lhovulation", personalconfig.getMenstruation_lhovulation());
		
		values.put("manual_input_type", personalconfig.manual_input_type);
		
		// String.valueOf produces exactly "true" or "false", the text readPersonalConfig compares
		// against when reading the flags back.
		values.put("flag_psa", String.valueOf(personalconfig.isFlag_psa()));
		values.put("flag_bp", String.valueOf(personalconfig.isFlag_bp()));
		values.put("flag_bg", String.valueOf(personalconfig.isFlag_bg()));
		values.put("flag_daily", String.valueOf(personalconfig.isFlag_daily()));
		values.put("flag_menstruation", String.valueOf(personalconfig.isFlag_menstruation()));
		values.put("flag_showtitle", String.valueOf(personalconfig.isFlag_showtitle()));
		
		values.put("default_calendar", personalconfig.getDefault_calendar());
		values.put("theme", personalconfig.getThemeid());
		values.put("language", personalconfig.getLanguage_id());
		
		values.put("flag_engineering_menu", String.valueOf(personalconfig.isFlag_engineering_menu()));
		
		values.put("debug_flag", String.valueOf(personalconfig.isDebug_flag()));
		values.put("flag_download_configfile", String.valueOf(personalconfig.isFlag_download_configfile()));
		
		values.put("ssid", personalconfig.ssid_wecare_box);
		values.put("wecare_url", personalconfig.wecare_box_url);
		values.put("config_file", personalconfig.config_filename);
		values.put("testimage_file", personalconfig.test_image_filename);
		values.put("testimage_count", personalconfig.test_image_file_count);
		
		
		Cursor r_cursor;
		// This lookup only chooses between update and insert, and its cursor is closed on both
		// branches before either write runs.
		r_cursor = findPersonalConfig(personalconfig.getUserid());
		if (r_cursor.moveToFirst() ) 
		{
   			if (!r_cursor.isClosed()) {
   				r_cursor.close();
   			}
   			
   			//update database by OnConflict
   			int conflictAlgorithm = 5;
   			// The WHERE clause matches on userid alone, so every row carrying that userid receives
   			// the same values.
   			database.updateWithOnConflict("personalconfig", values, "userid=?", 
					new String[]{String.valueOf(personalconfig.getUserid())},conflictAlgorithm);
		}
		else 
		{
			if (!r_cursor.isClosed()) {
				r_cursor.close();
			}
			
			//insert into database
			database.insert("personalconfig", null, values);
		}
		
	}
	
	
	/**
	 * Returns an open cursor over the personalconfig rows for the user; the caller owns it and
	 * must close it, as both callers in this class do on every branch. The id is bound as a string
	 * argument rather than concatenated into the SQL.
	 */
	public Cursor findPersonalConfig(int user_id){

		String sql = "SELECT * FROM personalconfig WHERE userid= ?";
					 
		String[] name_values = { String.valueOf(user_id)};
		Cursor c_r = database.rawQuery(sql, name_values);
			return c_r;
	}
	

	/**
	 * Writes a freshly constructed PersonalConfigDB for the user through updatePersonalConfig, so
	 * any settings already stored for that user are replaced by that object's default values.
	 */
	public void generatePersonalConfig(int userid)
	{
		PersonalConfigDB r_personalconfig = new PersonalConfigDB();
		r_personalconfig.setUserid(userid);
		
		updatePersonalConfig(r_personalconfig);
	}
	
}
