/*
 * Central store of app-wide values: version numbers, server endpoints built by string
 * concatenation, folder paths on external storage and the arrays that group them, local box URLs
 * and JSON keys, integer message and option codes, preference file names and activity request
 * codes. Static fields initialize in textual order, so each derived value must stay below the
 * fields it is built from. Final fields set from literals are compile-time constants and are
 * copied into calling code, so changing one means recompiling its callers; the non-final fields
 * are read at runtime.
 */
package com.zalrelix.common.baseclass;

import android.os.Environment;

import com.zalrelix.common.testboard.TestBoard;

/**
 * Holds only static members and is never instantiated in the code shown. Initializing the class
 * calls Environment.getExternalStorageDirectory() and reads two TestBoard fields.
 */
public class WeCareConstants {
	
	/**
	 * These four version fields are not final, so code may reassign them at runtime and callers
	 * read the current value rather than a copy.
	 */
	public static int WECARE_APP_VERSION_CODE					= 100;
	public static String WECARE_APP_VERSION_NAME				= "1.0.0";
	public static int WECARE_DB_VERSION							= 4;
	public static int WECARE_CONFIG_VERSION						= 3;
	
	public static String URL_HTTP_ZALRELIX 						= "http://vendor.example/";
	public static String URL_HTTPS_ZALRELIX						= "https://vendor.example/";
	/**
	 * These fields are not final, and the values built from them are computed once when the class
	 * initializes. Changing URL_HTTP_ZALRELIX or URL_HTTPS_ZALRELIX at runtime does not change
	 * URL_STARTAPP or the api endpoints that were built from them.
	 */
	public static String URL_STARTAPP							= URL_HTTP_ZALRELIX + "startapp";
	/**
	 * Every api endpoint below is the HTTPS base plus a path under "api/", while URL_STARTAPP
	 * above uses the HTTP base.
	 */
	public static String URL_USER	  							= URL_HTTPS_ZALRELIX + "api/users.php";
	public static String URL_AUTH	  							= URL_HTTPS_ZALRELIX + "api/auth.php";
	public static String URL_PATIENT  							= URL_HTTPS_ZALRELIX + "api/patient.php";
	public static String URL_DRUG  								= URL_HTTPS_ZALRELIX + "api/drug.php";
	public static String URL_FEEDBACK  							= URL_HTTPS_ZALRELIX + "api/feedback.php";
	public static String URL_RELATIONSHIP 						= URL_HTTPS_ZALRELIX + "api/relationship.php";
	public static String URL_TESTDATA  							= URL_HTTPS_ZALRELIX + "api/testdata.php";
	
	/**
	 * Action names are plain, non-final strings with no base URL attached.
	 */
	public static String ACTION_BATCHFETCHTESTDATA				= "batchfetchtestdata";
	public static String ACTION_DELETEALLDATA					= "deletealldata";
	
	/**
	 * Two-value code for the background shade: 0 for light, 1 for dark.
	 */
	public static final int WECARE_BACKGROUND_IS_LIGHT			= 0;
	public static final int WECARE_BACKGROUND_IS_DARK			= 1;
	
	/**
	 * Bare file names with no directory part; a full path needs one of the folder constants below
	 * prepended.
	 */
	public static final String WECARE_DEBUG_FILENAME			= "wecare.dbg";
	public static final String WECARE_DBSTRCUTURE_FILENAME		= "wecaredb.txt";	
	public static final String WECARE_TMP_FILENAME				= "wecare.txt";
	public static final String WECARE_ZIP_FILENAME				= "wecare.zip";
	public static final String WECARE_CITY_DB_FILENAME			= "db_city.db";
	public static final String WECARE_TESTTYPE_FILENAME			= "WeCareTestType.xls";
	public static final String WECARE_DRUGS_FILENAME			= "drugs.xls";
	public static final String WECARE_DRUGTYPE_FILENAME			= "drugtype.xls";
	
	/**
	 * This is resolved once, when the class is first loaded, from
	 * Environment.getExternalStorageDirectory(). The trailing slash lets each subfolder below be a
	 * plain concatenation, giving for example ".../zalrelix/export/".
	 */
	public static final String MY_SDCARD_FILEPATH_ROOT			= Environment.getExternalStorageDirectory().getPath() + "/zalrelix/";
	
	/**
	 * Each folder is ROOT plus a name ending in "/", so a file name can be appended directly.
	 */
	public static final String MY_SDCARD_FILEPATH_EXPORT		= MY_SDCARD_FILEPATH_ROOT + "export/";
	public static final String MY_SDCARD_FILEPATH_IMPORT		= MY_SDCARD_FILEPATH_ROOT + "import/";
	public static final String MY_SDCARD_FILEPATH_CRASH			= MY_SDCARD_FILEPATH_ROOT + "crash/";
	public static final String MY_SDCARD_FILEPATH_CONFIG		= MY_SDCARD_FILEPATH_ROOT + "config/";
	public static final String MY_SDCARD_FILEPATH_FILE			= MY_SDCARD_FILEPATH_ROOT + "files/";
	public static final String MY_SDCARD_FILEPATH_IMAGE			= MY_SDCARD_FILEPATH_ROOT + "images/";	
	public static final String MY_SDCARD_FILEPATH_DOWNLOAD		= MY_SDCARD_FILEPATH_ROOT + "download/";
	public static final String MY_SDCARD_FILEPATH_UPGRADE		= MY_SDCARD_FILEPATH_ROOT + "upgrade/";
	public static final String MY_SDCARD_FILEPATH_LOGS			= MY_SDCARD_FILEPATH_ROOT + "logs/";
	public static final String MY_SDCARD_FILEPATH_TEMP			= MY_SDCARD_FILEPATH_ROOT + "temp/";
	public static final String MY_SDCARD_FILEPATH_DEBUG			= MY_SDCARD_FILEPATH_ROOT + "debug/";
	public static final String MY_SDCARD_FILEPATH_RESOURCE		= MY_SDCARD_FILEPATH_ROOT + "resource/";	
	
	/**
	 * Holds six folders, each of which is also listed in PATHS_WECARE_CLEANUP. The array reference
	 * is final but its elements can still be reassigned.
	 */
	public static final String[] PATHS_WECARE_ZIP = {
   		MY_SDCARD_FILEPATH_CRASH,
   		MY_SDCARD_FILEPATH_CONFIG,
   		MY_SDCARD_FILEPATH_FILE,
   		MY_SDCARD_FILEPATH_IMAGE,
		MY_SDCARD_FILEPATH_TEMP,
		MY_SDCARD_FILEPATH_LOGS	
    };
	
	/**
	 * Lists all twelve subfolders defined above, but not ROOT itself.
	 */
	public static final String[] PATHS_WECARE_CLEANUP = {
   		MY_SDCARD_FILEPATH_EXPORT,
   		MY_SDCARD_FILEPATH_IMPORT,
   		MY_SDCARD_FILEPATH_CRASH,
   		MY_SDCARD_FILEPATH_CONFIG,
   		MY_SDCARD_FILEPATH_FILE,
   		MY_SDCARD_FILEPATH_IMAGE,
		MY_SDCARD_FILEPATH_DOWNLOAD,
		MY_SDCARD_FILEPATH_UPGRADE,		
		MY_SDCARD_FILEPATH_LOGS,
		MY_SDCARD_FILEPATH_TEMP,
		MY_SDCARD_FILEPATH_DEBUG,
		MY_SDCARD_FILEPATH_RESOURCE
    };
	
	/**
	 * Each box URL repeats the host literally instead of building on MY_URL_WECARE_BOX, so a
	 * change of host must be made on every one of these lines.
	 */
	public static final String MY_URL_WECARE_BOX				= "http://192.168.1.1:8080/";
	public static final String MY_URL_WECARE_GET_ID				= "http://192.168.1.1:8080/?action=getid";
	public static final String MY_URL_WECARE_GET_IMAGE			= "http://192.168.1.1:8080/?action=snapshot&format=bmp&size=640x480&color=rgb";
	/**
	 * Ends with "&", so callers append further query parameters directly.
	 */
	public static final String MY_URL_WECARE_GET_RECORDS		= "http://192.168.1.1:8080/?action=result&";
	/**
	 * Ends with "string=", so the text to show is appended as the parameter value.
	 */
	public static final String MY_URL_WECARE_SEND_RESULT		= "http://192.168.1.1:8080/?action=display&string=";
	public static final String MY_URL_WECARE_SEND_CONFIG		= "http://192.168.1.1:8080/?action=config";
	public static final String MY_URL_IMAGE_LOCATION			= "http://vendor.example/test/";
	public static final String MY_URL_CONFIG_LOCATION			= "http://vendor.example/productconfig/";
	public static final String MY_URL_WECARE_ME					= "http://vendor.example/";
	
	/**
	 * The default test image name, with a count of one.
	 */
	public static final String WECARE_DEFAULT_TEST_IMAGE_FILENAME	= "testboard.png";
	public static final int    WECARE_DEFAULT_TEST_IMAGE_FILECOUNT  = 1;
	
	/**
	 * Built as a TestBoard QR code value plus ".json", so these names follow any change to
	 * TestBoard's defaults.
	 */
	public static final String WECARE_DEFAULT_LH_CONFIG_FILENAME	= TestBoard.DEFAULT_LH_QRCODE  + ".json";
	public static final String WECARE_DEFAULT_PSA_CONFIG_FILENAME	= TestBoard.DEFAULT_PSA_QRCODE + ".json";
	
	/**
	 * Name of the file that stores the serialized fetch-record context.
	 */
	public static final String FILE_FETCHRECORDCONTEXT			= "zalrelix_sync.ser";
	
	public static final String WECARE_SALES_EMAIL				= "sales@vendor.example";
	public static final String WECARE_AUTHOR_EMAIL				= "author@vendor.example";
	
	public static final String WECARE_WX_APP_ID				= "YOUR_WX_APP_ID";
	
	
	
	// WeCare Box JSON SPEC
	public static final String WECAREBOX_RESULT_INDEX			= "result_index";
	/**
	 * These two keys are lower case with underscores; JSON key lookup is case-sensitive, so the
	 * spelling must match the box output exactly.
	 */
	public static final String WECAREBOX_RESULT_STRING			= "result_string";
		
	/**
	 * SSID and password strings used for the box's network.
	 */
	public static final String WECAREBOX_DIRECT_SSID			= "direct";
	public static final String WECAREBOX_WIFI_SSID				= "Vendor.example";
	public static final String WECAREBOX_WIFI_PASSWORD			= "YOUR_WIFI_PASSWORD";
	
	/**
	 * Keys for the box's identity, version and production fields, in lower case with underscores.
	 */
	public static final String WECAREBOX_NAME					= "wecarebox_name";
	public static final String WECAREBOX_ID						= "wecarebox_id";
	public static final String WECAREBOX_DELTA					= "delta";
	public static final String WECAREBOX_CV						= "cv";
	public static final String WECAREBOX_TS						= "ts";
	public static final String WECAREBOX_HW_VER					= "hw_ver";
	public static final String WECAREBOX_FIRMWARE_VER			= "firmware_ver";
	public static final String WECAREBOX_PROD_DATE				= "prod_date";
	public static final String WECAREBOX_PROD_TIME				= "prod_time";
	public static final String WECAREBOX_PROD_RELEASE			= "prod_release";
	
	/**
	 * Unlike the keys above, these use CamelCase, so the exact case matters when reading them.
	 */
	public static final String WECAREBOX_TEST_NAME				= "TestName";
	public static final String WECAREBOX_TEST_SERIAL_NUM		= "TestSerialNum";
	public static final String WECAREBOX_TESTVALUE				= "TestValue";
	public static final String WECAREBOX_LINEINDEX				= "LineIndex";
	public static final String WECAREBOX_STRIPINDEX				= "StripIndex";
	
	
	
	/**
	 * General codes run from -1 to -7. Being negative, they cannot clash with any of the
	 * non-negative family codes below.
	 */
	public static final int MSG_GENERAL_OK						= -1;
	public static final int MSG_GENERAL_NETWORKERROR			= -2;
	public static final int MSG_GENERAL_ERROR					= -3;
	public static final int MSG_GENERAL_EXCEPTION				= -4;
	public static final int MSG_GENERAL_DONOTHING				= -5;
	public static final int MSG_GENERAL_CANCEL					= -6;
	public static final int MSG_GENERAL_NONE					= -7;
	
	/**
	 * Upload codes run 0 to 6 and overlap the export and import codes, so a handler has to know
	 * which operation a code came from before it can read it.
	 */
	public static final int MSG_UPLOAD_DAILYRECORD_DONE			= 0;
	public static final int MSG_UPLOAD_DAILYRECORD_CONTINUE		= 1;
	public static final int MSG_UPLOAD_DAILYRECORD_NETWORKERROR	= 2;
	public static final int MSG_UPLOAD_DAILYRECORD_ERROR		= 3;
	public static final int MSG_UPLOAD_DAILYRECORD_EXCEPTION	= 4;
	public static final int MSG_UPLOAD_DAILYRECORD_EXCEED		= 5;
	public static final int MSG_UPLOAD_DAILYRECORD_NONE			= 6;
	
	/**
	 * Failure and success alternate in pairs: an even value means failure and the next odd value
	 * means success, for daily record (0/1), BP file (2/3) and BG file (4/5).
	 */
	public static final int MSG_EXPORT_DAILYRECORD_FAILURE		= 0;
	public static final int MSG_EXPORT_DAILYRECORD_SUCCESS		= 1;
	public static final int MSG_EXPORT_BPFILE_FAILURE			= 2;
	public static final int MSG_EXPORT_BPFILE_SUCCESS			= 3;
	public static final int MSG_EXPORT_BGFILE_FAILURE			= 4;
	public static final int MSG_EXPORT_BGFILE_SUCCESS			= 5;
	
	public static final int MSG_IMPORT_BPFILE_FAILURE			= 0;
	public static final int MSG_IMPORT_BPFILE_SUCCESS			= 1;
	
	/**
	 * The fetch daily record family occupies 50 to 56, apart from the upload and drug codes.
	 */
	public static final int MSG_FETCH_DAILYRECORD_DONE			= 50;
	public static final int MSG_FETCH_DAILYRECORD_CONTINUE		= 51;
	public static final int MSG_FETCH_DAILYRECORD_NETWORKERROR	= 52;
	public static final int MSG_FETCH_DAILYRECORD_ERROR			= 53;
	public static final int MSG_FETCH_DAILYRECORD_EXCEPTION		= 54;
	public static final int MSG_FETCH_DAILYRECORD_NONE			= 55;
	public static final int MSG_FETCH_DAILYRECORD_NEXTTYPE		= 56;
		
	/**
	 * The drug fetch codes run 10 to 14; the exception code sits apart below but continues the
	 * same run.
	 */
	public static final int MSG_FETCH_DRUGS_DONE				= 10;
	public static final int MSG_FETCH_DRUGS_CONTINUE			= 11;
	public static final int MSG_FETCH_DRUGS_NETWORKERROR		= 12;
	public static final int MSG_FETCH_DRUGS_ERROR				= 13;
	
	public static final int MSG_FETCH_DRUGS_EXCEPTION			= 14;
	
	/**
	 * Names of separate SharedPreferences files, one for each kind of saved data.
	 */
	public static final String SHARED_PREFERENCE_MyPref			= "MyPreference";
	public static final String SHARED_PREFERENCE_SavedContext	= "SavedContext";
	public static final String SHARED_PREFERENCE_TestingResult	= "TestingResult";
	public static final String SHARED_PREFERENCE_LocalLoginInfo = "LocalLoginInfo";
	public static final String SHARED_PREFERENCE_Alarms			= "Alarms";
	public static final String SHARED_PREFERENCE_DebugContext	= "DebugContext";
	
	/**
	 * Language codes are 0 for Chinese and 1 for English.
	 */
	public static final int ZALRELIX_LANGUAGE_CN					= 0;
	public static final int ZALRELIX_LANGUAGE_EN					= 1;
	
	/**
	 * Theme codes run from 0 to 4, one value per theme.
	 */
	public static final int ZALRELIX_THEME_RED					= 0;
	public static final int ZALRELIX_THEME_CYAN					= 1;
	public static final int ZALRELIX_THEME_BLUE					= 2;
	public static final int ZALRELIX_THEME_NIGHT					= 3;
	public static final int ZALRELIX_THEME_DAYTIME				= 4;
	
	public static final int DEFAULT_CALENDAR_1					= 1;
	public static final int DEFAULT_CALENDAR_2					= 2;
	
	/**
	 * -1 marks a time outside any meal; meals are numbered 0 to 2 in the order of the day.
	 */
	public static final int MEALTIME_YOU_SHOULD_NOT_EAT			= -1;
	public static final int MEALTIME_BREAKFEST					= 0;
	public static final int MEALTIME_LUNCH						= 1;
	public static final int MEALTIME_DINNER						= 2;
	
	/**
	 * -1 marks sleeping hours and sits outside the 0 to 6 range below.
	 */
	public static final int TIMEPERIOD_YOU_SHOULD_IN_SLEEP		= -1;
	
	/**
	 * Periods are numbered 0 to 6 in the order of the day, with a before and after slot for each
	 * meal, then the period before sleep.
	 */
	public static final int TIMEPERIOD_BEFORE_BREAKFEST			= 0;
	public static final int TIMEPERIOD_AFTER_BREAKFEST			= 1;
	public static final int TIMEPERIOD_BEFORE_LUNCH				= 2;
	public static final int TIMEPERIOD_AFTER_LUNCH				= 3;
	public static final int TIMEPERIOD_BEFORE_DINNER			= 4;
	public static final int TIMEPERIOD_AFTER_DINNER				= 5;
	public static final int TIMEPERIOD_BEFORE_SLEEP				= 6;
	
	
	/**
	 * 0 leaves the back press unhandled, while 1 closes the activity.
	 */
	public static final int FLAG_ON_BACKPRESSED_NOACTION  		= 0;
	public static final int FLAG_ON_BACKPRESSED_CLOSEACTIVITY	= 1;
	
	/**
	 * Request codes are grouped in hundreds by feature: 10xx BG, 11xx BP, 12xx personal data, 13xx
	 * time period and daily record, 14xx alarms, 15xx LH, 16xx setup and debug, 17xx PSA, 18xx
	 * scheme. Every value in this file is distinct, so a result handler can tell the codes apart.
	 */
	public static final int PERSONAL_PROFILE_REQUEST_CODE		= 1201;
	public static final int PERSONAL_INFO_REQUEST_CODE			= 1202;
	public static final int PERSONAL_DETAIL_REQUEST_CODE		= 1203;
	public static final int CHANGE_PASSWORD_REQUEST_CODE		= 1204;
	public static final int ADD_MEMBER_REQUEST_CODE				= 1205;
	public static final int EDIT_MEMBER_REQUEST_CODE			= 1206;
		
	public static final int BG_TEST_REQUEST_CODE				= 1001;
	public static final int BG_MANUAL_INPUT_REQUEST_CODE		= 1002;
	public static final int BG_DISPLAY_REQUEST_CODE				= 1003;
	public static final int BG_DATA_SYNC_REQUEST_CODE			= 1004;
		
	public static final int BP_MANUAL_INPUT_REQUEST_CODE		= 1101;
	public static final int BP_DISPLAY_REQUEST_CODE				= 1102;
	
	public static final int CHANGE_TIMEPERIOD_REQUEST_CODE		= 1301;
	public static final int MYDAILYRECORD_INPUT_REQUEST_CODE	= 1302;
	
	public static final int LH_MANUAL_INPUT_REQUEST_CODE		= 1501;
	public static final int LH_DISPLAY_REQUEST_CODE				= 1502;
	
	public static final int RUNNING_SETUP_REQUEST_CODE			= 1601;
	public static final int DEBUG_OPTION_REQUEST_CODE			= 1602;
	
	public static final int ALARM_UPDATE_REQUEST_CODE			= 1401;
	public static final int ALARM_ADD_REQUEST_CODE				= 1402;
	
	public static final int PSA_MANUAL_INPUT_REQUEST_CODE		= 1701;
	public static final int PSA_DISPLAY_REQUEST_CODE			= 1702;
	public static final int PSA_WECAREBOX_INPUT_REQUEST_CODE	= 1703;
	
	/**
	 * The only code in the 18xx group.
	 */
	public static final int SCHEME_MAIN_ACTIVITY_REQUEST_CODE	= 1801;
	
}
