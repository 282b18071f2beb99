/*
 * Opens the app's single SQLite database once per process and shares it with every helper subclass
 * through the protected database field. The first open creates all fifteen tables from two
 * parallel arrays, names and column lists, each table getting an autoincrement _id; an upgrade to
 * a newer WECARE_DB_VERSION drops every table and rebuilds them, losing stored rows. The remaining
 * methods act on whatever table name they are given: reading its column names or deleting its
 * rows.
 */
package com.zalrelix.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrelix.common.baseclass.WeCareConstants;

/**
 * 所有DBHelper的基类：整个应用共用一个数据库(wecare.db)和一个打开的SQLiteDatabase。
 * 第一次打开时建立所有的表；子类直接使用database和context。
 */
public class _WeCareDBHelper {
	public static final String DB_NAME = "wecare.db";

	/**
	 * Index i here must match index i in TABLE_COLUMNS; adding or reordering a table means
	 * changing both arrays in step.
	 */
	public static String[] mTableNames = { "users", "patient", "personalconfig", "wecaretheme",
			"wecareschema", "wecarecourse", "wecarebox", "wecaretesttype", "members", "messages",
			"mydrugs", "drugs", "drugtype", "mydailyrecords", "medicinealarm" };

	/**
	 * Prefixed to every column list so each table gets an integer _id key that SQLite does not
	 * reuse, even after rows are deleted.
	 */
	private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	private static final String[] TABLE_COLUMNS = {
		"uri_profile TEXT, userid INTEGER, username TEXT, pwd TEXT, salt TEXT, role INTEGER, orgid INTEGER, "
			+ "loginip TEXT, createtime INTEGER, lasttime INTEGER, valid INTEGER",
		"userid INTEGER, type INTEGER, name TEXT, gender INTEGER, birthday TEXT, height INTEGER, weight INTEGER, "
			+ "bloodtype INTEGER, address TEXT, telephone TEXT, mobile TEXT, email TEXT, membershiptype TEXT, valid INTEGER",
		"userid INTEGER, breakfest TEXT, lunch TEXT, dinner TEXT, sleep TEXT, start_weekday INTEGER, "
			+ "default_menstruation_cycle INTEGER, default_menstruation_mduration INTEGER, "
			+ "default_menstruation_lhovulation INTEGER, manual_input_type INTEGER, flag_psa TEXT, flag_bp TEXT, "
			+ "flag_bg TEXT, flag_daily TEXT, flag_menstruation TEXT, flag_showtitle TEXT, default_calendar INTEGER, "
			+ "theme INTEGER, language INTEGER, flag_engineering_menu TEXT, debug_flag TEXT, "
			+ "flag_download_configfile TEXT, ssid TEXT, wecare_url TEXT, config_file TEXT, testimage_file TEXT, "
			+ "testimage_count INTEGER",
		"themeid INTEGER, background INTEGER, actionbarbackground INTEGER, menuframebackground INTEGER, "
			+ "chartbackground INTEGER, menuitemtextsizenormal INTEGER, menuitemtextsizehighlighted INTEGER, "
			+ "menuitembackgroundnormal INTEGER, menuitembackgroundhighlighted INTEGER, textcolornormal INTEGER, "
			+ "textcolorhighlight INTEGER, textcolordisabled INTEGER, selector INTEGER, selectorborder INTEGER, "
			+ "selectorround INTEGER, highlight INTEGER",
		"courseschemaid INTEGER, name TEXT, description TEXT, schema TEXT, ctype INTEGER, subtype INTEGER, crttime INTEGER",
		"coursedataid INTEGER, patientuserid INTEGER, schemedataid INTEGER, startdate TEXT, enddate TEXT, "
			+ "ctype INTEGER, subtype INTEGER, crttime INTEGER",
		"wecarebox_id TEXT, wecarebox_name TEXT, prod_release TEXT, prod_date TEXT, prod_time TEXT, hw_ver TEXT, firmware_ver TEXT",
		"wecare_testtype_id TEXT, wecare_testtype_name_c TEXT, wecare_testtype_name_e TEXT, field1 TEXT, field2 TEXT, "
			+ "field3 TEXT, field4 TEXT",
		"myuserid INTEGER, myusername TEXT, memberuserid INTEGER, memberusername TEXT, membernickname TEXT, relationship INTEGER",
		"userid INTEGER, msgid INTEGER, msgtype INTEGER, msgtext TEXT",
		"user_id INTEGER, drugtype_id INTEGER, drug_id INTEGER",
		"drugtype_id INTEGER, drugid INTEGER, drugname TEXT, drugenglishname TEXT, productname TEXT, "
			+ "productenglishname TEXT, drugcode TEXT, drugcodeinter TEXT, barcode TEXT, productcode TEXT, "
			+ "productcodeinter TEXT, nickname TEXT, abbrev TEXT, type TEXT, description TEXT, functionality TEXT, "
			+ "cat1 INTEGER, cat2 INTEGER, cat3 INTEGER, valid INTEGER",
		"drugtype_id INTEGER, drugtype_name TEXT",
		"userid INTEGER, recordid INTEGER, source TEXT, date TEXT, time TEXT, ts INTEGER, timeperiod INTEGER, "
			+ "type INTEGER, data TEXT",
		"userid INTEGER, who TEXT, what TEXT, nosperday INTEGER, when1 TEXT, when2 TEXT, when3 TEXT, when4 TEXT, "
			+ "startfrom TEXT, enabled INTEGER, repeat_sun INTEGER, repeat_mon INTEGER, repeat_tue INTEGER, "
			+ "repeat_wed INTEGER, repeat_thu INTEGER, repeat_fri INTEGER, repeat_sat INTEGER" };

	/**
	 * Process-wide connection shared by every helper; only the synchronized openDatabase assigns
	 * it.
	 */
	private static SQLiteDatabase sDatabase;

	protected SQLiteDatabase database;
	protected Context context;

	/**
	 * Each new helper reuses the shared connection rather than opening its own.
	 */
	public _WeCareDBHelper(Context context) {
		this.context = context;
		database = openDatabase(context);
	}

	private static synchronized SQLiteDatabase openDatabase(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		// Reopens when there is no connection yet, when it has been closed, or when the database
		// path now resolves differently.
		if (sDatabase == null || !sDatabase.isOpen() || !path.equals(sDatabase.getPath())) {
			// The application context is passed because the opened database lives in a static
			// field for the whole process; getWritableDatabase at the end is what triggers
			// onCreate or onUpgrade.
			sDatabase = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null,
					WeCareConstants.WECARE_DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					for (int i = 0; i < mTableNames.length; i++) {
						// Each statement joins one name with the shared _id column and that
						// table's column list.
						db.execSQL("CREATE TABLE IF NOT EXISTS " + mTableNames[i] + " (" + ID + TABLE_COLUMNS[i] + ")");
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					for (String table : mTableNames) {
						// Every table is dropped with no migration, so all locally stored rows are
						// lost on upgrade.
						db.execSQL("DROP TABLE IF EXISTS " + table);
					}
					onCreate(db);
				}
			}.getWritableDatabase();
		}
		return sDatabase;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public String[] getColumnNames(String table) {
		// A limit of "0" returns no rows, so only the column names, _id included, are read.
		Cursor cursor = database.query(table, null, null, null, null, null, null, "0");
		String[] r_names = cursor.getColumnNames();
		cursor.close();
		return r_names;
	}

	public void cleanupTable(String table) {
		// A null where clause deletes every row but keeps the table; AUTOINCREMENT still continues
		// from the old highest _id.
		database.delete(table, null, null);
	}

	public void cleanupTables() {
		// Clears the listed tables one by one with no transaction around them, so a failure part
		// way leaves the earlier tables already emptied.
		for (String table : mTableNames) {
			cleanupTable(table);
		}
	}
}
