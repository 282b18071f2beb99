/*
 * Drives a settings screen whose rows open sub-screens, switch the language, wipe cached data,
 * download and load resource files, export the user's daily records to spreadsheets and import
 * blood-pressure records from one. Slow work runs on plain background threads. These threads read
 * the shared r_ fields set by the dialogs, then post a Message to a Handler made on the main
 * thread, which dismisses the shared progress dialog and shows a toast. Changes made on
 * sub-screens are collected in mThemeChanged, mMenuChanged and mResult. They are handed back to
 * the caller when the user presses back or confirms a language change.
 */
package com.zalrelix.function.configuration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.DrugTypeDBHelper;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.PersonalConfigDB;
import com.zalrelix.common.db._WeCareDBHelper;
import com.zalrelix.common.dialog.ExportFileDialog;
import com.zalrelix.common.dialog.ImportFileDialog;
import com.zalrelix.common.dialog.MyAlertDialog;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyDataCleanManager;
import com.zalrelix.common.util.MyFileDownloader;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.function.upgrade.UpgradeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigurationActivity extends WeCareBaseActivity{
	private static String TAG_ConfigurationActivity="ConfigurationActivity";
	
	/**
	 * Set from the RunningSetupActivity result (request 1601) and sent back to the caller in
	 * onBackPressed.
	 */
	private boolean mThemeChanged = false;
	/**
	 * Also the only flag that turns mResult into RESULT_OK.
	 */
	private boolean mMenuChanged = false;
	//mResult is used to identify the return result to Caller
	private int mResult=RESULT_CANCELED;
	
	private ExportFileDialog mExportFileDialog;
	private ImportFileDialog mImportFileDialog;
	private MyProgressingDialog mMyProgressingDialog;
	private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
	
	/**
	 * The click handler first sets a default full name. The export dialog callback then replaces
	 * it with the export folder joined to the name the user chose, and the export runnables and
	 * the success toast read that value.
	 */
	private String r_export_filepath;
	private String r_export_fullfilename;
	private String r_import_filepath;
	/**
	 * Set by the import dialog callback just before the import thread starts, and read on that
	 * thread by runnableImportBPFile.
	 */
	private String r_import_filename;
	/**
	 * Language index on offer; starts as the saved value and is compared against list positions in
	 * changeLanguageDialog.
	 */
	private int r_language_id;
	
	private Thread mThreadCleanup;
	private Thread mThreadExport;
	private Thread mThreadImport;
	/**
	 * Runs on mThreadImport and reports 1 when the file parsed and 0 otherwise to mHandlerImport.
	 */
	private Runnable runnableImportBPFile = new Runnable() {
		public void run() {
			boolean r_result;
			r_result=impoartBPfile(r_import_filename);
	    	Message r_msg = new Message();
	    	if(r_result){
	    		r_msg.what = 1;
	    	}else{
	    		r_msg.what = 0;
	    	}
			mHandlerImport.sendMessage(r_msg);
		}
	};
	/**
	 * Built with the no-argument constructor while the activity is constructed, so handleMessage
	 * runs on the main thread, where dialogs and toasts may be touched.
	 */
	private Handler mHandlerImport = new Handler(){
		public void handleMessage(Message msg) {
			dismissProgressingDialog();
			String str_msg="";
			switch(msg.what){
			case 0:
				str_msg=getString(R.string.config_import)+getString(R.string.info_failure);
				break;
			case 1:
				str_msg=getString(R.string.config_import)+getString(R.string.info_success);
				break;
            default:
            	break;
			}
			// The file picker is closed only after the import thread has reported, whatever the
			// outcome.
			mImportFileDialog.dismiss();
			Toast.makeText(mContext, str_msg, Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Decodes export results in pairs: 0/1 for all daily records, 2/3 for blood pressure, 4/5 for
	 * blood glucose. Even codes mean failure and odd codes success, and a success toast also shows
	 * r_export_fullfilename.
	 */
	private Handler mHandlerExport = new Handler(){
		public void handleMessage(Message msg) {
			dismissProgressingDialog();
			String str_msg="";
			switch(msg.what){
			case 0:
			case 2:
			case 4:
				str_msg=getString(R.string.config_export)+getString(R.string.info_failure);
				break;
			case 1:
			case 3:
			case 5:
				str_msg=getString(R.string.config_export)+getString(R.string.info_success)+", "+r_export_fullfilename;
				break;
            // Any other code leaves str_msg empty, so the toast has no text.
            default:
            	break;
			}
			mExportFileDialog.dismiss();
			Toast.makeText(mContext, str_msg, Toast.LENGTH_LONG).show();
		}
	};
	private Runnable runnableExportBPFile = new Runnable() {
		 public void run() {
			 boolean r_result;
			 // Type 5 selects the current user's blood-pressure rows; each row's timestamp and
			 // stored data string become one MyBPRecord, in the order the helper returns them.
			 MyDailyRecordsDB[] mMyDailyRecordsDB=mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 5);
			 MyBPRecord r_mybprecords[] = new MyBPRecord[mMyDailyRecordsDB.length];
			
				for (int i = 0; i < mMyDailyRecordsDB.length; i++) {
					r_mybprecords[i] = new MyBPRecord();
					String r_data = mMyDailyRecordsDB[i].getData();
					r_mybprecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(), r_data);
				}
		     r_result=MyFileUtility.WriteMyDailyBPRecordstoExcel(mContext, r_mybprecords,r_export_fullfilename);
	    	Message r_msg = new Message();
	    	if(r_result){
	    		r_msg.what = 3;
	    	}else{
	    		r_msg.what = 2;
	    	}
			mHandlerExport.sendMessage(r_msg);
		}
	};
	private Runnable runnableExportBGFile = new Runnable() {
		 public void run() {
			 boolean r_result;
			 // Same flow as the blood-pressure export, but with type 1, and the row's time period
			 // is also copied into each MyBGRecord.
			 MyDailyRecordsDB[] mMyDailyRecordsDB=mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid(), 1);
			 MyBGRecord r_mybgrecords[] = new MyBGRecord[mMyDailyRecordsDB.length];
				for (int i = 0; i < mMyDailyRecordsDB.length; i++) {
					r_mybgrecords[i] = new MyBGRecord();
					String r_data = mMyDailyRecordsDB[i].getData();
					r_mybgrecords[i].setMyRecord(mMyDailyRecordsDB[i].getTs(),mMyDailyRecordsDB[i].getTimePeriod(), r_data);
				}
		     r_result=MyFileUtility.WriteMyDailyBGRecordstoExcel(mContext, r_mybgrecords,r_export_fullfilename);
	    	Message r_msg = new Message();
	    	if(r_result){
	    		r_msg.what = 5;
	    	}else{
	    		r_msg.what = 4;
	    	}
			mHandlerExport.sendMessage(r_msg);
		}
	};
	private Runnable runnableExportDailyRecord=new Runnable(){
		public void run(){
			MyDailyRecordsDB[] r_mydailyrecords;
			// No type argument is passed here, unlike the typed exports, and the rows go to the
			// writer without conversion.
			r_mydailyrecords=mMyDailyRecordsDBHelper.readMyDailyRecords(mLocalUserDataService.mCurrentUser.getUserid());
	    	Message r_msg = new Message();
	    	if(MyFileUtility.WriteMyDailyRecords2Excel(mContext, r_mydailyrecords, r_export_fullfilename)){
	    		r_msg.what=1;
	    	}else{
	    		r_msg.what=0;
	    	}
			mHandlerExport.sendMessage(r_msg);
		}
	};
	
	private DrugTypeDBHelper mDrugTypeDBHelper;
	private DrugDBHelper mDrugDBHelper;
	/**
	 * Loads downloaded resource files into their tables: test types from WeCareTestType.xls in the
	 * resource folder, then drug types and drugs through their helpers. The three outcomes travel
	 * as text in msg.obj, e.g. "r_result1=true,r_result2=false,r_result3=true", with what 0 only
	 * when all three are true.
	 */
	private Runnable runnableHandleResourceFiles=new Runnable(){
		public void run(){
			boolean r_result1,r_result2,r_result3;
			// Both helpers are created on this worker thread and kept in fields.
			mDrugTypeDBHelper = new DrugTypeDBHelper(mContext);
			mDrugDBHelper = new DrugDBHelper(mContext);
			r_result1=mLocalUserDataService.mWeCareTestTypesDBHelper.importWeCareTestTypeDB(MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE, "WeCareTestType.xls"));
			r_result2=mDrugTypeDBHelper.importDrugTypeDB();
			r_result3=mDrugDBHelper.importDrugDB();
			Message r_msg = new Message();
			r_msg.obj="r_result1="+String.valueOf(r_result1)+",r_result2="+String.valueOf(r_result2)+",r_result3="+String.valueOf(r_result3);
			if(r_result1&&r_result2&&r_result3)
			{
				r_msg.what = 0;
				mHandlerHandleResourceFiles.sendMessage(r_msg);
			}else
			{
				r_msg.what = 1;
				mHandlerHandleResourceFiles.sendMessage(r_msg);
			}
		}
	};	
	/**
	 * Both result codes are handled alike; the toast always shows the raw result string from
	 * msg.obj, so the sender must always set obj.
	 */
	private Handler mHandlerHandleResourceFiles = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissProgressingDialog();
            switch(msg.what){
                case 0:
                case 1:
                	break;
            }
            Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	};

	private LinearLayout ll_config_export;
	private LinearLayout ll_config_import;
	private LinearLayout ll_more_feedback;
	private LinearLayout ll_check_updates;
	private LinearLayout ll_more_about;
	private LinearLayout ll_more_disclaimer;
	private TextView tv_more_version;
	private LinearLayout ll_11;
	private LinearLayout ll_12;
	private LinearLayout ll_13;
	private LinearLayout ll_14;
	private LinearLayout ll_15;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration_main_frame);
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(mContext); 
		mThreadImport=null;
		mThreadExport=null;
		mLocalUserDataService.mPersonalConfig=mLocalUserDataService.mPersonalConfigDBHelper.readPersonalConfig(mLocalUserDataService.mCurrentUser.getUserid());
		if(mLocalUserDataService.mPersonalConfig==null){
			mLocalUserDataService.mPersonalConfig=new PersonalConfigDB();
			mLocalUserDataService.mPersonalConfig.setUserid(mLocalUserDataService.mCurrentUser.getUserid());
		}
		// Seeds r_language_id so the language picker can tell a real change from picking the
		// current language again.
		r_language_id=mLocalUserDataService.mPersonalConfig.getLanguage_id();
	}
	
    @Override
    public void onStart(){
    	Log.d(TAG_ConfigurationActivity,"--onStart");
        super.onStart();
        this.setTitle(R.string.config_configuration, false, false);
    }

	@Override
	public void onResume(){
    	Log.d(TAG_ConfigurationActivity,"--onResume");
		super.onResume();
	}
		
    @Override
    public void onBackPressed(){
    	Log.d(TAG_ConfigurationActivity,"--onBackPressed");
        Intent intent = this.getIntent();
        intent.putExtra("my_userid", mLocalUserDataService.mCurrentUser.getUserid());
        intent.putExtra("mThemeChanged", mThemeChanged);
        intent.putExtra("mMenuChanged", mMenuChanged);
        setResult(mResult,intent);
        finish();
    }
	   
    @Override
    public void setContents(){
    	Log.d(TAG_ConfigurationActivity,"--setContents");
		super.setContents();
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_11 = (LinearLayout) findViewById(R.id.ll_11);
		ll_12 = (LinearLayout) findViewById(R.id.ll_12);
		ll_13 = (LinearLayout) findViewById(R.id.ll_13);
		ll_14 = (LinearLayout) findViewById(R.id.ll_14);
		ll_15 = (LinearLayout) findViewById(R.id.ll_15);
		ll_config_export=(LinearLayout) findViewById(R.id.ll_config_export);
		ll_config_import=(LinearLayout) findViewById(R.id.ll_config_import);
		ll_more_feedback=(LinearLayout) findViewById(R.id.ll_more_feedback);
		ll_check_updates=(LinearLayout) findViewById(R.id.ll_check_updates);
		tv_more_version=(TextView) findViewById(R.id.tv_more_version);
        // The version text is the version label followed by the installed version name.
        tv_more_version.setText(getString(R.string.version_name)+MyTimeUtility.getVersionName(mContext));
		ll_more_disclaimer=(LinearLayout) findViewById(R.id.ll_more_disclaimer);
        ll_more_about=(LinearLayout) findViewById(R.id.ll_more_about);
        ll_2.setVisibility(View.GONE);
    }
    
    @Override
    public void setListeners(){
    	Log.d(TAG_ConfigurationActivity, "--setListeners");
    	super.setListeners();
        ll_11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChangeTimeConfigActivity.class);
				startActivityForResult(intent,1301);
			}
		});        
        ll_12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RunningSetupActivity.class);
				startActivityForResult(intent,1601);
			}
		});
        ll_13.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				changeLanguageDialog();
  			}
  		});
        ll_14.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				cleanupBuffer();
  			}
  		});
	    ll_15.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				syncResource();
  			}
  		});
        ll_config_export.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
    		    // The date stamp builds a default name from the user name, two label strings,
    		    // yyyyMMdd and ".xls"; the dialog may replace it.
    		    DateFormat formatter=new SimpleDateFormat("yyyyMMdd");
    		    String time=formatter.format(new Date());
				//写入文件目录和文件名
    		    String r_filename=mLocalUserDataService.mCurrentUser.getUsername()+mContext.getString(R.string.info_bloodpressure)+mContext.getString(R.string.info_records)+time + ".xls";
				r_export_filepath = MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_EXPORT);
				r_export_fullfilename=MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_EXPORT, r_filename);
				mExportFileDialog=new ExportFileDialog(mContext,R.string.info_dataexport, r_export_fullfilename, new ExportFileDialog.ExportFileDialogListener() {							
					@Override
					public void exportFile(int record_type, String export_filename) {
						// Rebuilds the target from the export folder and the chosen name, joined
						// directly with no separator added, before the worker thread reads it.
						r_export_fullfilename=r_export_filepath+export_filename;
						startThreadExport(record_type);
					}
				});
				mExportFileDialog.show();
			}		
		});
        ll_config_import.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
		    	 r_import_filepath = MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_IMPORT);
		     	mImportFileDialog = new ImportFileDialog(mContext,r_import_filepath, new ImportFileDialog.ImportFileDialogListener() {							
					@Override
					public void importFile(int record_type, String filename) {
						r_import_filename=filename;
						startThreadImport(record_type,r_import_filename);
					}
				});
				mImportFileDialog.show();
				// Caps the dialog width at 480 pixels: a display 720 pixels wide gives 480, and
				// one 320 pixels wide keeps its full 320. The attributes are changed after show().
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				WindowManager.LayoutParams params = mImportFileDialog.getWindow().getAttributes();
				if (dm.widthPixels >= 480) {
					params.width = 480;
				} else {
					params.width = dm.widthPixels;
				}
				params.alpha = 1.0f;
				mImportFileDialog.getWindow().setAttributes(params);
			}
		});
        ll_more_feedback.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {  				
  				Intent intent = new Intent(mContext, FeedbackActivity.class);
          		startActivity(intent);  				
  			}
  		});
        ll_more_about.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				Intent intent = new Intent(mContext, DisplayAboutActivity.class);
          		startActivity(intent);
  			}
  		});
        ll_check_updates.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {  				
  				// Writes the database layout to a log file before the update check begins.
  				dumpDBStructure();
  				checkAndUpgrade();  
  			}
  		});
        ll_more_disclaimer.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				Intent intent = new Intent(mContext, DisplayDisclaimerActivity.class);
          		startActivity(intent);
  			}
  		});
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG_ConfigurationActivity,"--onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
        case 1601:
        	switch(resultCode){
        	case RESULT_OK:
                mThemeChanged = data.getBooleanExtra("mThemeChanged", false);
                if(mThemeChanged){
                    refreshPersonalConfig();
    				setBackground();
                }
                mMenuChanged = data.getBooleanExtra("mMenuChanged", false);
                if(mMenuChanged)
                	mResult = RESULT_OK;
        	default:
        		return;
        	}
        default:
        	break;
        }
    }
    
	/**
	 * Runs on the import thread. Parses blood-pressure rows from the spreadsheet and inserts each
	 * one as a type-5 daily record owned by the current user and this device, with time period 0
	 * and the record's JSON as its data. The result reflects only whether parsing gave a non-null
	 * array: insert outcomes are not checked, and an empty array returns true after inserting
	 * nothing.
	 */
	public boolean impoartBPfile(String file_fullname){
		String str_debug_msg,str_msg1;
		MyBPRecord[] r_bprecords = MyFileUtility.readBPfromExcel(mContext, file_fullname);
		if(r_bprecords!=null)
		{
			str_debug_msg = getString(R.string.info_success)+", total "+r_bprecords.length+" records!";
			Log.d(TAG_ConfigurationActivity, str_debug_msg);
			MyDailyRecordsDB[] r_mydailyrecords=new MyDailyRecordsDB[r_bprecords.length];
			for(int i=0;i<r_bprecords.length;i++){
				// Formatting with "yyyy-MM-dd HH:mm:ss" and splitting on the single space puts the
				// date part at index 0 and the time part at index 1.
				String[] str_strings=MyTimeUtility.timestampToString(r_bprecords[i].ts, "yyyy-MM-dd HH:mm:ss").split(" ");
				r_mydailyrecords[i]=new MyDailyRecordsDB();
				r_mydailyrecords[i].setUserid(mLocalUserDataService.mCurrentUser.getUserid());
				r_mydailyrecords[i].setSource(mLocalUserDataService.deviceid);
				r_mydailyrecords[i].setDate(str_strings[0]);
				r_mydailyrecords[i].setTime(str_strings[1]);
				r_mydailyrecords[i].setTs(r_bprecords[i].ts);
				r_mydailyrecords[i].setTimePeriod(0);
				r_mydailyrecords[i].setType(5);
				r_mydailyrecords[i].setData(r_bprecords[i].getJsonString());
				str_msg1="i="+i+", "+r_bprecords[i].getJsonString();
				Log.d(TAG_ConfigurationActivity, str_msg1);
				mMyDailyRecordsDBHelper.insertMyDailyRecord(r_mydailyrecords[i]);
			}
			return true;
		}else
		{
			str_debug_msg = getString(R.string.info_failure)+", "+file_fullname;
			Log.d(TAG_ConfigurationActivity,str_debug_msg);
			return false;
		}
	}
	
	public boolean impoartBGfile(String file_fullname){
		Toast.makeText(mContext, "TBD - impoartBGfile", Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Creates a new non-cancelable dialog on each call and keeps it in the single shared field, so
	 * only the latest one can be dismissed by dismissProgressingDialog.
	 */
	private void showProgressingDialog(int message) {
		mMyProgressingDialog = new MyProgressingDialog(mContext);
		mMyProgressingDialog.setCancelable(false);
		// On cancel, shuts down and clears the shared HTTP client and reports the sync as
		// cancelled.
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MyHttpUtility.httpClient.getConnectionManager().shutdown();
				MyHttpUtility.httpClient = null;
				Toast.makeText(mContext, getString(R.string.info_sync) + getString(R.string.info_cancel), Toast.LENGTH_LONG).show();
			}
		});
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(message);
	}
	
	/**
	 * The null check and reset make repeated calls harmless; every result handler calls this
	 * first.
	 */
	private void dismissProgressingDialog() {
		if(mMyProgressingDialog!=null)
			mMyProgressingDialog.dismiss();
		mMyProgressingDialog=null;
	}
	
	/**
	 * Shows progress, then interrupts and drops any earlier import thread before mapping the type.
	 * Only 5 gets a worker (blood pressure), and 1 shows a toast instead. When no thread is
	 * started, the progress dialog is dismissed at the end.
	 */
	private void startThreadImport(int import_type, String filename) {
		showProgressingDialog(R.string.info_inprogress);
		if(mThreadImport!=null){
			mThreadImport.interrupt();
			mThreadImport=null;
		}
		switch(import_type){
		case 0:
			mThreadImport=null;
			break;
		case 1:
			mThreadImport=null;
			dismissProgressingDialog();	
			Toast.makeText(mContext, "TBD - impoartBGfile", Toast.LENGTH_LONG).show();
			break;
		case 5:
			mThreadImport=new Thread(runnableImportBPFile);
			break;
		default:
			mThreadImport=null;
			break;
		}
		if(mThreadImport!=null)
			mThreadImport.start();
		else
			dismissProgressingDialog();
	}

	/**
	 * Types 0, 1 and 5 map to the all-records, blood-glucose and blood-pressure exports. Each
	 * worker reads r_export_fullfilename, so that field must be set before this method is called.
	 */
	private void startThreadExport(int export_type) {
		showProgressingDialog(R.string.info_inprogress);
		if(mThreadExport!=null){
			mThreadExport.interrupt();
			mThreadExport=null;
		}
		switch(export_type){
		case 0:
			mThreadExport=new Thread(runnableExportDailyRecord);
			break;
		case 1:
			mThreadExport=new Thread(runnableExportBGFile);
			break;
		case 5:
			mThreadExport=new Thread(runnableExportBPFile);
			break;
		default:
			mThreadExport=null;
			break;
		}
		if(mThreadExport!=null)
			mThreadExport.start();
	}
    
	/**
	 * Creates an UpgradeManager for this context with false as its second argument and starts it;
	 * the check itself happens there.
	 */
	public void checkAndUpgrade() {
		UpgradeManager updateManager = new UpgradeManager(mContext,false);
		// Check if Update
		updateManager.start();
	} 
    
    /**
     * The picked list position is used directly as the language id. Picking the current language
     * does nothing; any other choice is stored in r_language_id and still has to be confirmed.
     */
    private void changeLanguageDialog() {
		final String[] str_languages=getResources().getStringArray(R.array.zalrelix_languages);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.info_language);
		builder.setItems(str_languages, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
            if(r_language_id!=which){
            	r_language_id=which;
    			confirm2RestartWeCare();
            }
		}});
		AlertDialog alertDialog=builder.show();
		alertDialog.setCanceledOnTouchOutside(true);
    }  
    
	/**
	 * Asks first: result -1 from the dialog starts the cleanup thread, and 0 closes it without
	 * action.
	 */
	private void cleanupBuffer() {
		final MyAlertDialog mMyAlertDialog = new MyAlertDialog(
				mContext,
				R.style.style_dialog,
				R.string.config_cleanup,
				mContext.getResources().getString(R.string.info_cleanup_buffer_prompt),
				new MyAlertDialog.MyAlertDialogListener() {
					@Override
					public void onClose(int result) {
						switch (result) {
						case -1: // ok
							startThreadCleanup();
							break;
						case 0: // cancel
							break;
						}
					}
				});
		mMyAlertDialog.show();
	}
    
	/**
	 * Takes the same steps as confirm2RestartWeCare.
	 */
	public void confirm2RestartZalreLix() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View layout = this.getLayoutInflater().inflate(R.layout.dialog_message,null);
		TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
		final String[] str_languages=getResources().getStringArray(R.array.zalrelix_languages);
		String str_prompt=getResources().getString(R.string.info_language)+" "+getResources().getString(R.string.info_settings);
		if(r_language_id<str_languages.length)
			str_prompt=str_prompt+" "+str_languages[r_language_id]+". ";
		else
			str_prompt=str_prompt+" "+str_languages[0]+". ";
		str_prompt=str_prompt+getResources().getString(R.string.info_restart);
		tv_message.setText(str_prompt);
		builder.setView(layout);
		builder.setTitle(R.string.info_prompt);
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				mLocalUserDataService.mPersonalConfig.setLanguage_id(r_language_id);
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
				refreshPersonalConfig();
		        Intent intent = getIntent();
				intent.putExtra("flag_restart", true);
		        setResult(mResult,intent);
		        finish();
			}
		});
		builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				r_language_id=mLocalUserDataService.mPersonalConfig.getLanguage_id();
			}
		});
		builder.show();
	}
		
	/**
	 * Names the new language, falling back to the first entry when the id is past the end of the
	 * list; e.g. id 3 with three entries shows entry 0. Confirm saves the id to the personal
	 * config, reloads it and finishes with flag_restart true plus mResult. Cancel resets
	 * r_language_id to the saved value.
	 */
	public void confirm2RestartWeCare() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View layout = this.getLayoutInflater().inflate(R.layout.dialog_message,null);
		TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
		final String[] str_languages=getResources().getStringArray(R.array.zalrelix_languages);
		String str_prompt=getResources().getString(R.string.info_language)+" "+getResources().getString(R.string.info_settings);
		if(r_language_id<str_languages.length)
			str_prompt=str_prompt+" "+str_languages[r_language_id]+". ";
		else
			str_prompt=str_prompt+" "+str_languages[0]+". ";
		str_prompt=str_prompt+getResources().getString(R.string.info_restart);
		tv_message.setText(str_prompt);
		builder.setView(layout);
		builder.setTitle(R.string.info_prompt);
		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				mLocalUserDataService.mPersonalConfig.setLanguage_id(r_language_id);
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
				refreshPersonalConfig();
		        Intent intent = getIntent();
				intent.putExtra("flag_restart", true);
		        setResult(mResult,intent);
		        finish();
			}
		});
		builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				r_language_id=mLocalUserDataService.mPersonalConfig.getLanguage_id();
			}
		});
		builder.show();
	}
	
	/**
	 * Shows progress first, then interrupts and replaces any earlier cleanup thread.
	 */
	private void startThreadCleanup() {
		showProgressingDialog(R.string.info_inprogress);
		if(mThreadCleanup!=null){
			mThreadCleanup.interrupt();
			mThreadCleanup=null;
		}
		mThreadCleanup=new Thread(runnableCleanup);
		if(mThreadCleanup!=null)
			mThreadCleanup.start();
	}
	
	/**
	 * Deletes each configured cleanup folder, clears five named shared-preference sets, the
	 * internal and external caches and the app files, and empties the personalconfig table, then
	 * signals mHandlerCleanup. No step's outcome is checked, so the success toast appears however
	 * the steps went.
	 */
	private Runnable runnableCleanup = new Runnable(){
	  	public void run() {	  		
	  		for(int i=0;i<WeCareConstants.PATHS_WECARE_CLEANUP.length;i++){
	  			MyFileUtility.deleteFile(MyFileUtility.getFilePath(mContext,WeCareConstants.PATHS_WECARE_CLEANUP[i]));  			
	  		}
	  		String[] tmp_sharedpre={"MyPreference","SavedContext","DebugContext","TestingResult","Alarms"};
	  		for(int i=0;i<tmp_sharedpre.length;i++){
	  			mLocalUserDataService.clearSharedPreferences(tmp_sharedpre[i]);
	  		}
	  		MyDataCleanManager.cleanInternalCache(mContext);
	  		MyDataCleanManager.cleanExternalCache(mContext);
	  		MyDataCleanManager.cleanFiles(mContext);
	  		_WeCareDBHelper tmp_WeCareDBHelper=  new _WeCareDBHelper(mContext);
	  		tmp_WeCareDBHelper.cleanupTable("personalconfig");
	  		mHandlerCleanup.sendEmptyMessage(0);
	  	}
	};
	
	private Handler mHandlerCleanup = new Handler(){
		public void handleMessage(Message msg) {
			dismissProgressingDialog();
			Toast.makeText(mContext, R.string.info_cleanup_ok, Toast.LENGTH_SHORT).show();
		}
	};	

	/**
	 * Builds a text report of the patient database: its version, path, maximum size and page size.
	 * It then lists each table from _WeCareDBHelper.mTableNames on its own line with its column
	 * names, each followed by a comma, e.g. "t" then "a,b,". The report is written to wecaredb.txt
	 * in the log folder, on the calling thread.
	 */
	@SuppressLint("SdCardPath")
	private void dumpDBStructure(){
		String tmp_string="";
		tmp_string+="getVersion:"+mLocalUserDataService.mPatientDBHelper.getDatabase().getVersion()+"\n";
		tmp_string+="getPath:"+mLocalUserDataService.mPatientDBHelper.getDatabase().getPath()+"\n";
		tmp_string+="getMaximumSize:"+mLocalUserDataService.mPatientDBHelper.getDatabase().getMaximumSize()+"\n";
		tmp_string+="getPageSize:"+mLocalUserDataService.mPatientDBHelper.getDatabase().getPageSize()+"\n\n";
		for(int i=0;i<_WeCareDBHelper.mTableNames.length;i++){
			String[] str_columns=mLocalUserDataService.mPatientDBHelper.getColumnNames(_WeCareDBHelper.mTableNames[i]);
			String str_column=_WeCareDBHelper.mTableNames[i]+"\n";
			for(int j=0;j<str_columns.length;j++){
				str_column+=str_columns[j]+",";
			}
			tmp_string+=str_column+"\n\n";
		}
		MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS,"wecaredb.txt",tmp_string);
	}
	
	/**
	 * Downloads four resource files into the resource folder. Once the downloader calls
	 * proceedFiles, the progress dialog opens and the worker loads three of them into the
	 * database; db_city.db is only downloaded here.
	 */
	public void syncResource(){
		String[] r_filenames={"db_city.db", "drugtype.xls","drugs.xls","WeCareTestType.xls"};
		MyFileDownloader mMyDownloadFileUtility=new MyFileDownloader(mContext,WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE,r_filenames, new MyFileDownloader.MyFileDownloaderListener() {							
			@Override
			public void proceedFiles() {
				showProgressingDialog(R.string.info_inprogress);
				startThreadHandleResourceFiles();
			}
		});
	    mMyDownloadFileUtility.start();
	}
	
	/**
	 * Starts a new unnamed thread on each call; no reference is kept, so unlike the other workers
	 * it cannot be interrupted later.
	 */
	public void startThreadHandleResourceFiles(){
	  	new Thread(runnableHandleResourceFiles).start();
	}
}
