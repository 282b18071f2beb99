/*
 * Keeps the current user's session and profile data in public fields, loads them from the database
 * helpers, and stores session flags and other small key-value data in several named
 * SharedPreferences files. The constructor creates every helper, then looks for a stored "userid"
 * in LocalLoginInfo. If one is found it restores the session flags and calls InitGlobalDB, which
 * loads the user, then the patient, then refreshDB pulls config, theme, schemas and boxes. If none
 * is found it only resets the in-memory session. updateDB writes the edited objects back, and the
 * many small read/write helpers each open a named preferences file on every call.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.PatientDB;
import com.zalrelix.common.db.PatientDBHelper;
import com.zalrelix.common.db.PersonalConfigDB;
import com.zalrelix.common.db.PersonalConfigDBHelper;
import com.zalrelix.common.db.UsersDB;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.db.WeCareBoxDB;
import com.zalrelix.common.db.WeCareBoxDBHelper;
import com.zalrelix.common.db.WeCareCourseDBHelper;
import com.zalrelix.common.db.WeCareSchemaDBHelper;
import com.zalrelix.common.db.WeCareTestTypeDBHelper;
import com.zalrelix.common.db.WeCareThemeDB;
import com.zalrelix.common.db.WeCareThemeDBHelper;

/**
 * Callers read and assign the public fields directly, so this object is shared mutable state;
 * mCurrentUser and mCurrentPatient are filled in place during initialisation, while refreshDB and
 * writeLocalLoginInfoToSharedPreferences swap in new object references.
 */
public class LocalUserDataService {
	
	/**
	 * Methods that check this for null fall back to a default (false, -1 or "") or do nothing
	 * instead of touching preferences.
	 */
	private Context context = null;
	public UsersDBHelper mUsersDBHelper = null;		//for accounting users
	public PatientDBHelper mPatientDBHelper = null;	//for patient info 
	
	public PersonalConfigDBHelper mPersonalConfigDBHelper = null;	//per patient config
	public WeCareThemeDBHelper mWeCareThemeDBHelper = null;			//per patient theme config
	
	// Public DBs
	public WeCareSchemaDBHelper mWeCareSchemaDBHelper =  null;		// for schema
	public WeCareCourseDBHelper mWeCareCourseDBHelper =  null;		// for course
	public WeCareBoxDBHelper mWeCareBoxDBHelper = null;				// for wecarebox
	public WeCareTestTypeDBHelper mWeCareTestTypesDBHelper = null;	// for testingtype

	/**
	 * Filled only by refreshDB, so it stays null when the constructor finds no stored userid and
	 * refreshDB has not yet been called.
	 */
	public WeCareBoxDB[] mWeCareBoxes = null;
	
	/**
	 * Starts as an empty placeholder; InitCurrentUserDB copies a loaded row into it via setUserDB,
	 * and writeLocalLoginInfoToSharedPreferences replaces the reference with a fresh read.
	 */
	public UsersDB mCurrentUser = null;					//login success user info
	public PersonalConfigDB mPersonalConfig = null;		//personal config info
	public WeCareThemeDB	mWeCareTheme = null;		//personal theme info
	public PatientDB mCurrentPatient = null;			//current patient info
	
	//server session related
	public String accesstoken = "";
	/**
	 * 0 is the value used when nothing is stored; it is read and written as a long under
	 * "expiretime".
	 */
	public long expiretime = 0;

	//device information
	public String deviceid = "";
	
	//local session control
	public boolean islocallogin = false;
	public boolean isautologin = false;
	public boolean isskipsplash = false;
	
	/**
	 * clearLocalLoginInfo does not reset this, and writeLocalLoginInfoToSharedPreferences does not
	 * store it; only updatebAutocheckupgradeToLocalLoginInfo persists it.
	 */
	public boolean bAutocheckupgrade = false;
	
	/**
	 * Defaults to true both here and when read back from LocalLoginInfo; like bAutocheckupgrade it
	 * is persisted only by its own update method.
	 */
	public boolean bSendresult2wecarebox = true;
	
	public boolean isoffline = false;
	
	/**
	 * Helpers must exist before the stored userid is used, because InitGlobalDB reads through
	 * them; the final language step reads mPersonalConfig, which is either the loaded config or
	 * the blank one created below when no userid is stored.
	 */
	public LocalUserDataService(Context c) {
		context = c;
		mUsersDBHelper = new UsersDBHelper(c);
		mPatientDBHelper = new PatientDBHelper(c);
		mPersonalConfigDBHelper = new PersonalConfigDBHelper(c);
		mWeCareThemeDBHelper = new WeCareThemeDBHelper(c);
		
		//Public DBs
		mWeCareSchemaDBHelper = new WeCareSchemaDBHelper(c);
		mWeCareCourseDBHelper = new WeCareCourseDBHelper(c);
		mWeCareBoxDBHelper = new WeCareBoxDBHelper(c);
		mWeCareTestTypesDBHelper = new WeCareTestTypeDBHelper(c);
		
		mCurrentUser = new UsersDB();
		mCurrentPatient = new PatientDB();
		mPersonalConfig = new PersonalConfigDB();
		mWeCareTheme = new WeCareThemeDB();
		
		accesstoken = "";
		expiretime = 0;
		// Placeholder id; readLocalLoginInfo replaces it with the telephony-based value from
		// getDeviceId.
		deviceid = "wecarebox";
		
		islocallogin = false;
		isautologin = false;
		isskipsplash = false;
		
		//assume online by default
		isoffline = false;
		
		// A missing "userid" key yields the default -1 and takes the else branch; a stored -1
		// behaves exactly the same.
		int r_userid = readIntKeyFromLocalLoginInfo("userid");	//-1 stands for invalid userid
		if (r_userid != -1) {
			//init all db data based on current user
			readLocalLoginInfo();
			// The session flags are read first, then the stored id drives the user, patient and
			// config lookups.
			InitGlobalDB(r_userid);
		} else {
			//make sure no local login info set if the first time
			clearLocalLoginInfo();
		}
		
		//refresh app language
		MyWeCareUtility.setAppLanguage(context.getResources(), mPersonalConfig.getLanguage_id());
	}
	
	/**
	 * Returns false only when context is null, in which case every field keeps its current value.
	 */
	public boolean readLocalLoginInfo() {
		//PUBLIC: read LocalLoginInfo and fill into memory...
		boolean result = false;
		if (context != null) {
	        SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
	        accesstoken = settings.getString("accesstoken", "");
	        expiretime = settings.getLong("expiretime", 0);
	        // The stored "deviceid" key is not read back; the id is recomputed from the telephony
	        // service each time.
	        deviceid = getDeviceId();
	        islocallogin = settings.getBoolean("islocallogin", false);
	        isautologin = settings.getBoolean("isautologin", false);
	        isskipsplash = settings.getBoolean("isskipsplash", false);
	        
	        bAutocheckupgrade = settings.getBoolean("bAutocheckupgrade", false);
	        
	        bSendresult2wecarebox = settings.getBoolean("bSendresult2wecarebox", true);
	        
	        isoffline = settings.getBoolean("isoffline", false);
	        result = true;
		}
		return result;
	}
	
	/**
	 * The order matters: the user must be loaded first because patient creation and refreshDB both
	 * key on mCurrentUser.getUserid(); the boolean from InitCurrentUserDB is ignored, so a missing
	 * user leaves mCurrentUser with whatever it held before.
	 */
	public void InitGlobalDB(int userid) {
		//PUBLIC: init global databases (users and patients)
    	InitCurrentUserDB(userid);
    	InitCurrentPatientDB(userid);
    	refreshDB();
	}
	
	/**
	 * Returns false when readUser returns null, leaving mCurrentUser unchanged; otherwise copies
	 * the row into the existing object.
	 */
	private boolean InitCurrentUserDB(int userid) {
		//PRIVATE: init current user db 
		boolean result = false;
		
		UsersDB r_user = mUsersDBHelper.readUser(userid);
		if (r_user == null) {
			result = false;	//no valid user
		} else {
			result = true;
			mCurrentUser.setUserDB(r_user);
		}
		
		return result;
	}
	
	/**
	 * For -1 a dummy patient is built and never stored; for any other id the patient is looked up
	 * by that id, and a miss creates and inserts a default record tagged with mCurrentUser's id,
	 * which equals the argument only if the user lookup succeeded.
	 */
	private void InitCurrentPatientDB(int userid) {
		//PRIVATE: init current patient db, if cannot find generate an empty one...
		//userid -> patientid
		PatientDB r_patient = null;
		if (userid == -1) {
			//dummy patient (offline)
			r_patient = new PatientDB();
			r_patient.setName(context.getString(R.string.info_not_set));
			r_patient.setBirthday(context.getString(R.string.info_not_set));

		} else {
			r_patient = mPatientDBHelper.readPatient(userid);
			if (r_patient == null) {
				//first time login
				r_patient = new PatientDB();
				r_patient.setUserid(mCurrentUser.getUserid());
				mPatientDBHelper.insertPatient(r_patient);		//default patient		
			}
		}
		
		// Copies into the existing mCurrentPatient object rather than replacing the reference.
		mCurrentPatient.setPatientDB(r_patient);
	}
	
	/**
	 * A missing personal config for the current user is created with defaults, tagged with that
	 * user's id and saved through updatePersonalConfig.
	 */
	public void refreshDB() {
		//PUBLIC: reload data from the databases
		
		//load personal config
		mPersonalConfig = mPersonalConfigDBHelper.readPersonalConfig(mCurrentUser.getUserid());
		if (mPersonalConfig == null) {
			mPersonalConfig = new PersonalConfigDB();
			mPersonalConfig.setUserid(mCurrentUser.getUserid());
			mPersonalConfigDBHelper.updatePersonalConfig(mPersonalConfig);
		}
		
		//load personal theme, regenerating the themes first
		mWeCareThemeDBHelper.generateWeCareThemes();
		mWeCareTheme = mWeCareThemeDBHelper.readWeCareTheme(mPersonalConfig.getThemeid());
		if (mWeCareTheme == null) {
			//cannot find the theme, regenerate and read again
			mWeCareThemeDBHelper.generateWeCareThemes();
			mWeCareTheme = mWeCareThemeDBHelper.readWeCareTheme(mPersonalConfig.getThemeid());
		}
		
		//generate schemas if none exist yet
		if (mWeCareSchemaDBHelper.readWeCareSchemas() == null) {
			//first time...
			mWeCareSchemaDBHelper.generateWeCareSchemas(context);
		}
		
		//load personal wecareboxes
		mWeCareBoxes = mWeCareBoxDBHelper.readWeCareBoxes();
	}
	
	/**
	 * Writes config, theme, user and patient in that order; schemas and boxes are not written
	 * back, and SharedPreferences is not touched.
	 */
	public void updateDB() {
		//PUBLIC: write in-memory data back to the databases
		
		//update config
		mPersonalConfigDBHelper.updatePersonalConfig(mPersonalConfig);
		
		//update theme
		mWeCareThemeDBHelper.updateWeCareTheme(mWeCareTheme);
		
		//update user 
		mUsersDBHelper.updateUser(mCurrentUser);
		
		//update patient info
		mPatientDBHelper.updatePatient(mCurrentPatient);
	}
	
	/**
	 * Restores the constructor's session defaults in memory only and always returns true;
	 * bAutocheckupgrade and bSendresult2wecarebox keep their values, and stored preferences change
	 * only through writeLocalLoginInfoToSharedPreferences or cleanup.
	 */
	public boolean clearLocalLoginInfo() {
		//PUBLIC: reset in-memory LocalLoginInfo
		this.accesstoken = "";
		this.expiretime = 0;
		this.deviceid = "wecarebox";
		this.islocallogin = false;
		this.isautologin = false;
		this.isskipsplash = false;
		this.isoffline = false;
		return true;
	}
	
	/**
	 * The user is re-resolved by username (getUserID then readUser), so the stored userid,
	 * username and pwd come from the database row rather than from unsaved in-memory edits; commit
	 * writes synchronously, and the result is false only for a null context.
	 */
	public boolean writeLocalLoginInfoToSharedPreferences() {
		//PUBLIC: flush LocalLoginInfo into SharedPreferences
		boolean result = false;
		if (context != null) {
	        SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        
	        //local login session
			int r_userid = mUsersDBHelper.getUserID(mCurrentUser.getUsername());
			this.mCurrentUser = mUsersDBHelper.readUser(r_userid);
			// This is the key the constructor checks to decide whether to restore a session on the
			// next start.
			editor.putInt("userid", mCurrentUser.getUserid());
			editor.putString("username", mCurrentUser.getUsername());
			editor.putString("pwd", mCurrentUser.getPwd());
	        editor.putString("accesstoken", accesstoken);
	        editor.putLong("expiretime", expiretime);
	        editor.putString("deviceid", deviceid);
	        editor.putBoolean("islocallogin", islocallogin);
	        editor.putBoolean("isautologin", isautologin);
	        editor.putBoolean("isskipsplash", isskipsplash);
	        editor.putBoolean("isoffline", isoffline);
	        
	        editor.commit();
	        result = true;
	        
		}
		return result;
	}
	
	/**
	 * Both a missing key and a null context give -1, so a stored -1 cannot be told apart from
	 * absence.
	 */
	public int readIntKeyFromLocalLoginInfo(String str_key) {
		//easy read operation from localsession
		int result = -1;
	    if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
	        result = settings.getInt(str_key, -1);	//-1 stand for null key
	    }
	    return result;
	}
	
	/**
	 * commit() writes synchronously before returning, so a read right after sees the new value.
	 */
	public void updateIntKeyToLocalLoginInfo(String str_key, int value) {
		//easy write operation to localsession
	    if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt(str_key, value);
	        editor.commit();
	    }
	}
	
	/**
	 * Returns "" both for a missing key and for a null context.
	 */
	public String readStringKeyFromLocalLoginInfo(String str_key) {
		//easy read operation from localsession
		String result = "";
	    if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
	        result = settings.getString(str_key, "");
	    }
	    return result;
	}
	
	public void updateBooleanKeyInLocalLoginInfo(String str_key, boolean key) {
		//easy write operation to localsession
	    if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean(str_key, key);
	        editor.commit();
	    }
	}

	/**
	 * Declared as a boxed Boolean but never returns null: a null context or a missing key both
	 * give false.
	 */
	public Boolean readBooleanKeyFromLocalLoginInfo2(String str_key) {
		//easy read operation from localsession
		Boolean result;
	    if (context == null) {
	    	result = false;
	    } else {
	    	SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
	        result = settings.getBoolean(str_key, false);
	    }
	    return result;
	}
	
	/**
	 * Each of these four setters updates the field and the stored key together, so memory and
	 * LocalLoginInfo stay in step without a full write.
	 */
	public void updateIsautologinToLocalLoginInfo(boolean isautologin) {
		this.isautologin = isautologin;
		SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isautologin", isautologin);
        editor.commit();
	}

	public void updateIsskipsplashToLocalLoginInfo(boolean isskipsplash) {
		this.isskipsplash = isskipsplash;
		SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isskipsplash", isskipsplash);
        editor.commit();
	}

	public void updatebAutocheckupgradeToLocalLoginInfo(boolean bAutocheckupgrade) {
		this.bAutocheckupgrade = bAutocheckupgrade;
		SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("bAutocheckupgrade", bAutocheckupgrade);
        editor.commit();
	}
	
	public void updatebSendresult2wecareboxToLocalLoginInfo(boolean bSendresult2wecarebox) {
		this.bSendresult2wecarebox = bSendresult2wecarebox;
		SharedPreferences settings = context.getSharedPreferences("LocalLoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("bSendresult2wecarebox", bSendresult2wecarebox);
        editor.commit();
	}

	/**
	 * Clears all six named preference files, including LocalLoginInfo and SavedContext, then
	 * deletes the serialized sync file; the in-memory fields are not reset, so pair this with
	 * clearLocalLoginInfo when the session should end.
	 */
	public void cleanup() {
		//PUBLIC: cleanup all sharedpreferences content
		
		String[] tmp_sharedpre = {"MyPreference", "LocalLoginInfo", "SavedContext", "DebugContext", "TestingResult", "Alarms"};
		int index;
		
		for (index = 0; index < tmp_sharedpre.length; index++) {
			clearSharedPreferences(tmp_sharedpre[index]);
		}
		
		//delete serialized file as well
		String mFullSerializeFileName = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_FILE, "zalrelix_sync.ser");
		MyFileUtility.deleteFile(mFullSerializeFileName);
	}
	
	/**
	 * Plain string comparison against the in-memory user; oldpwd must be non-null because equals
	 * is called on it.
	 */
	public boolean confirmOldPassword(String oldpwd) {
		//PUBLIC: confirm whether the inputted pwd is equal to the old pwd
		return oldpwd.equals(mCurrentUser.getPwd());
	}
	
	/**
	 * Both entries must match and be at least 6 characters: "abc123"/"abc123" gives true,
	 * "abc12"/"abc12" gives false on length alone.
	 */
	public boolean confirmNewPassword(String pwd1, String pwd2) {
		//PUBLIC: confirm whether the new password pair is Ok
		return (pwd1.equals(pwd2) && (pwd1.length() >= 6));
	}
	
	/**
	 * Removes every key in SavedContext; returns false only when context is null.
	 */
	public boolean clearSavedContextInSharedPreferences() {
		boolean result = false;
		if (context != null) {
	        SharedPreferences settings = context.getSharedPreferences("SavedContext", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.clear();
	        editor.commit();
	        result = true;
		}
		return result;
	}
	
	/**
	 * Stores one string key in SavedContext; readStringKeyFromSavedContext returns it, or "" once
	 * removeStringKeyFromSavedContext has dropped it.
	 */
	public void updateStringKeyToSavedContext(String str_key, String str_value) {
	    if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences("SavedContext", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString(str_key, str_value);
	        editor.commit();
	    }
	}
	
	public void removeStringKeyFromSavedContext(String str_key) {
	    if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences("SavedContext", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.remove(str_key);
	        editor.commit();
	    }
	}
	
	public String readStringKeyFromSavedContext(String str_key) {
		String result = "";
		if (context == null) {
			result = "";
		} else {
			SharedPreferences settings = context.getSharedPreferences("SavedContext", Context.MODE_PRIVATE);
	        result = settings.getString(str_key, "");
		}
	    return result;
	}
	
	/**
	 * Prefixes "mobile:" to the telephony id; if getDeviceId returns null, Java string
	 * concatenation yields "mobile:null".
	 */
	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String r_deviceid = "mobile:" + tm.getDeviceId();
		return r_deviceid;
	}
	
	/**
	 * The DebugContext helpers work the same way as the SavedContext ones but use their own
	 * preferences file.
	 */
	public boolean clearDebugContextInSharedPreferences() {
		boolean result = false;
		if (context != null) {
	        SharedPreferences settings = context.getSharedPreferences("DebugContext", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.clear();
	        editor.commit();
	        result = true;
		}
		return result;
	}

	public String readStringKeyFromDebugContext(String str_key) {
		String result = "";
		if (context == null) {
			result = "";
		} else {
			SharedPreferences settings = context.getSharedPreferences("DebugContext", Context.MODE_PRIVATE);
	        result = settings.getString(str_key, "");
		}
	    return result;
	}
	
	public void writeStringKeyToDebugContext(String str_key, String str_value) {
	    if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences("DebugContext", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString(str_key, str_value);
	        editor.commit();
	    }
	}
	
	/**
	 * Turns a sync message code into display text: plain status codes map to the constant's name
	 * with no code shown, error and exception codes use a localized prefix followed by "(code)",
	 * and the daily-record success code joins two localized strings.
	 */
	public String syncmsgnoToString(int syncmsgno) {
	
	    String str_msg = "hello world ";
	    String str_postmsg = "(" + syncmsgno + ")";
	
	    switch(syncmsgno) {
        case WeCareConstants.MSG_GENERAL_OK: str_msg = "MSG_GENERAL_OK"; break;
        case WeCareConstants.MSG_GENERAL_ERROR: str_msg = "MSG_GENERAL_ERROR"; break;

        case WeCareConstants.MSG_UPLOAD_DAILYRECORD_DONE: str_msg = "MSG_UPLOAD_DAILYRECORD_DONE"; break;
        case WeCareConstants.MSG_UPLOAD_DAILYRECORD_CONTINUE: str_msg = "MSG_UPLOAD_DAILYRECORD_CONTINUE"; break;
        case WeCareConstants.MSG_UPLOAD_DAILYRECORD_ERROR: str_msg = "MSG_UPLOAD_DAILYRECORD_ERROR"; break;
        case WeCareConstants.MSG_UPLOAD_DAILYRECORD_EXCEED: str_msg = "MSG_UPLOAD_DAILYRECORD_EXCEED"; break;

        case WeCareConstants.MSG_FETCH_DAILYRECORD_CONTINUE: str_msg = "MSG_FETCH_DAILYRECORD_CONTINUE"; break;

        case WeCareConstants.MSG_FETCH_DRUGS_DONE: str_msg = "MSG_FETCH_DRUGS_DONE"; break;
        case WeCareConstants.MSG_FETCH_DRUGS_CONTINUE: str_msg = "MSG_FETCH_DRUGS_CONTINUE"; break;
        case WeCareConstants.MSG_FETCH_DRUGS_ERROR: str_msg = "MSG_FETCH_DRUGS_ERROR"; break;
        
        // All four network-failure codes share the same localized prefix; only the appended code
        // tells them apart.
        case WeCareConstants.MSG_GENERAL_NETWORKERROR: str_msg = context.getString(R.string.error_network_error) + str_postmsg; break;			//network failed
        case WeCareConstants.MSG_FETCH_DRUGS_NETWORKERROR: str_msg = context.getString(R.string.error_network_error) + str_postmsg; break;			//fetch drugs network failed
        case WeCareConstants.MSG_UPLOAD_DAILYRECORD_NETWORKERROR: str_msg = context.getString(R.string.error_network_error) + str_postmsg; break;			//upload dailyrecord network failed
        case WeCareConstants.MSG_FETCH_DAILYRECORD_NETWORKERROR: str_msg = context.getString(R.string.error_network_error) + str_postmsg; break;			//fetch dailyrecord network failed
        
        case WeCareConstants.MSG_GENERAL_EXCEPTION: str_msg = context.getString(R.string.info_exception) + str_postmsg; break;					//exception occurred
        // These three codes use the JSON exception text, while the general exception code above
        // uses the plain exception text.
        case WeCareConstants.MSG_UPLOAD_DAILYRECORD_EXCEPTION: str_msg = context.getString(R.string.info_json_exception) + str_postmsg; break;			//upload dailyrecord json exception
        case WeCareConstants.MSG_FETCH_DRUGS_EXCEPTION: str_msg = context.getString(R.string.info_json_exception) + str_postmsg; break;		//fetch drugs json exception
        case WeCareConstants.MSG_FETCH_DAILYRECORD_EXCEPTION: str_msg = context.getString(R.string.info_json_exception) + str_postmsg; break;		//fetch dailyrecord json exception
        
        case WeCareConstants.MSG_FETCH_DAILYRECORD_DONE: str_msg = context.getString(R.string.info_dailyrecord) + context.getString(R.string.info_sync_success); break;
        case WeCareConstants.MSG_FETCH_DAILYRECORD_ERROR: str_msg = context.getString(R.string.error_response) + str_postmsg; break;				//fetch dailyrecord response error
        case WeCareConstants.MSG_FETCH_DAILYRECORD_NONE: str_msg = context.getString(R.string.info_fetch_none) + str_postmsg; break;			//fetch dailyrecord none

        // Unknown codes keep the initial text, e.g. code 42 gives "hello world (42)".
        default: str_msg += str_postmsg; break;
	    }
	
	    return str_msg;
	}
	
	/**
	 * Static mapping by fixed code number with the number always appended and no space: 5 gives
	 * "Blood Pressure(5)", while an unmapped 3 gives just "(3)".
	 */
	public static String recordtypeToString(int recordtype) {
	
	    String str_recordtype = "";
	    String str_recordtype_post = "(" + recordtype + ")";
	
	    switch(recordtype) {
	    case 1: str_recordtype = "Blood Glucose"; break;
	    case 5: str_recordtype = "Blood Pressure"; break;
	    case 7: str_recordtype = "Menstruation"; break;
	    case 8: str_recordtype = "LH"; break;
	    case 15: str_recordtype = "PSA"; break;
	    default: break;
	    }
	
	    str_recordtype += str_recordtype_post;
	    return str_recordtype;
	}
	
	/**
	 * Probes upward from 8888 until getUsername returns null or empty: if 8888 and 8889 are taken,
	 * the result is 8890. The id is not reserved, so two calls before an insert return the same
	 * value.
	 */
	public int generateUserid() {
		//generate an unused userid for local user
		int r_userid = 8888;	//seed id
		String r_username = mUsersDBHelper.getUsername(r_userid);
		while(r_username != null && !r_username.isEmpty()) {
			r_userid++;
			r_username = mUsersDBHelper.getUsername(r_userid);
		}
		return r_userid;
	}
	
	/**
	 * Generic clear for any named preferences file; cleanup uses it for each of its six names.
	 */
	public boolean clearSharedPreferences(String str_sp) {
		//PUBLIC: clear the given SharedPreferences
		boolean result = false;
		if (context != null) {
	        SharedPreferences settings = context.getSharedPreferences(str_sp, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.clear();
	        editor.commit();
	        result = true;
		}
		return result;
	}

	/**
	 * Generic string read from any named preferences file, returning "" for a missing key or a
	 * null context.
	 */
	public String readStringKeyFromSharePreference(String str_sp, String str_key) {
		//easy operation to read...
		String result = "";
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(str_sp, Context.MODE_PRIVATE);
	        result = settings.getString(str_key, "");
		}
		return result;
	}
	
	/**
	 * Generic string write to any named preferences file, committed synchronously.
	 */
	public void writeStringKeyToSharePreference(String str_sp, String str_key, String str_value) {
		//easy operation to write...
	    if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences(str_sp, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString(str_key, str_value);
	        editor.commit();
	    }
	}
	
	/**
	 * Names are kept in two layers: the outer array is sized by the type list, but only rows 0 and
	 * 1 are filled from resources.
	 */
	public String getSchemaName(int ctype, int subtype) {
		//PUBLIC: generate schema name
		//schema names are kept in two layers: type, then subtype
		String[] mSchemaTypes = context.getResources().getStringArray(R.array.schematype_strings);
		String[][] mSchemaNames = new String[mSchemaTypes.length][];
		mSchemaNames[0] = context.getResources().getStringArray(R.array.schematype1name_strings);
		mSchemaNames[1] = context.getResources().getStringArray(R.array.schematype2name_strings);
		// Both indexes are bounds-checked from above only; e.g. ctype 1, subtype 0 gives the
		// second type name, a space, then the first entry of the second name row, and anything
		// past either length gives "Invalid Schema Type".
		return ((ctype < mSchemaTypes.length) && (subtype < mSchemaNames[ctype].length)) ? (mSchemaTypes[ctype] + " " + mSchemaNames[ctype][subtype]) : "Invalid Schema Type";
	}

	/**
	 * Indexes the localized array directly by record type, unlike recordtypeToString, which
	 * matches fixed codes; out-of-range values such as -1 give "Unknown Type: -1".
	 */
	public String getRecordTypeString(int recordtypes) {
		//PUBLIC: generate recordtype string in i18n way
		String[] str_recordtypes = context.getResources().getStringArray(R.array.recordtype_strings);
		return (recordtypes >= 0 && recordtypes < str_recordtypes.length) ? str_recordtypes[recordtypes] : ("Unknown Type: " + recordtypes);
	}
}
