/*
 * Debug menu screen where each themed row runs one maintenance or test action when tapped. Tapping
 * can seed local test data, clear local tables and the sync file, clean crash files, open tool
 * activities, or delete the current user's test data on the server. The server delete runs on a
 * background thread, and its outcome comes back to the main thread through mHandler as a negative
 * message code that picks a toast. The rows depend on call order: onCreate sets the layout,
 * setContents looks up and themes the views, setListeners attaches click handlers to those fields,
 * and onStart creates the DB helpers the handlers use.
 */
package com.zalrelix.function.engineering;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.DrugTypeDBHelper;
import com.zalrelix.common.db.MessageDBHelper;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db._WeCareDBHelper;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.testboard.LineDetectProvider;
import com.zalrelix.common.util.MyCrashFileUtility;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.function.calendar.WeCareCalendarActivity;
import com.zalrelix.function.drugs.DisplayDrugsFragment;
import com.zalrelix.function.location.GpsActivity;
import com.zalrelix.function.testtype.ReadWeCareTestTypeActivity;
import com.zxing.activity.QRCodeCaptureActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engineering menu: 
 * 1. Init testing data.
 * 2. Delete testing data.
 * 3. Clean crash files.
 */
public class EngineeringActivity extends WeCareBaseActivity {
	/**
	 * Tag used for every log line written by this screen.
	 */
	private static String TAG_EngineeringActivity = "EngineeringActivity";
	
    /**
     * Each clickable row has a matching TextView below whose text colour is themed; rows and texts
     * pair up by suffix, so ll_test13_2 goes with tv_test13_2.
     */
    private LinearLayout ll_test1;
    private LinearLayout ll_test2_1;
    private LinearLayout ll_test2_2;
    private LinearLayout ll_test3;
    private LinearLayout ll_test4;
    private LinearLayout ll_test5;
    private LinearLayout ll_test6;
    private LinearLayout ll_test7;
    private LinearLayout ll_test8;
    private LinearLayout ll_test9;
    private LinearLayout ll_test11_1;
    private LinearLayout ll_test11_2;
    private LinearLayout ll_test11_3;
    private LinearLayout ll_test12;
    private LinearLayout ll_test13_1;
    private LinearLayout ll_test13_2;
    private LinearLayout ll_test14;
    private LinearLayout ll_test15;
    private LinearLayout ll_test16;
    private LinearLayout ll_test17;
    private TextView tv_test1;
    private TextView tv_test2_1;
    private TextView tv_test2_2;
    private TextView tv_test3;
    private TextView tv_test4;
    private TextView tv_test5;
    private TextView tv_test6;
    private TextView tv_test7;
    private TextView tv_test8;
    private TextView tv_test9;
    private TextView tv_test11_1;
    private TextView tv_test11_2;
    private TextView tv_test11_3;
    private TextView tv_test12;
    private TextView tv_test13_1;
    private TextView tv_test13_2;
    private TextView tv_test14;
    private TextView tv_test15;
    private TextView tv_test16;
    private TextView tv_test17;
    /**
     * These database helpers are created fresh on every onStart and are used only inside the click
     * handlers, so a tap before the first onStart would find them null.
     */
    private _WeCareDBHelper m_CloudHealthDBHelper;
    private MyDailyRecordsDBHelper mMyDailyRecordsDBHelper;
    private DrugDBHelper mDrugDBHelper;
    private DrugTypeDBHelper mDrugTypeDBHelper;
    private MessageDBHelper mMessageDBHelper;
    /**
     * Progress dialog shared by the test9 row, startThreads and the delete runnable; each caller
     * replaces it with a new instance rather than reusing the old one.
     */
    MyProgressingDialog mMyProgressingDialog;
	/**
	 * The single background worker for the server delete. startThreads replaces it and mHandler
	 * clears it once a result message arrives.
	 */
	private Thread mThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls in setContents only work after this layout has been set.
        setContentView(R.layout.engineering_main_frame);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.d(TAG_EngineeringActivity, "-----onStart");
    	
    	setTitle(R.string.config_debug_option,false,false);
    	
		// The helpers are rebuilt from mContext each time the activity becomes visible again,
		// replacing the previous instances.
		m_CloudHealthDBHelper = new _WeCareDBHelper(mContext);
		mMyDailyRecordsDBHelper = new MyDailyRecordsDBHelper(mContext);
		mDrugDBHelper = new DrugDBHelper(mContext);
		mDrugTypeDBHelper = new DrugTypeDBHelper(mContext);
		mMessageDBHelper = new MessageDBHelper(mContext);
    }
    
    @Override
    public void setContents() {
    	super.setContents();
        ll_test1 = (LinearLayout)findViewById(R.id.ll_test1);
        ll_test2_1 = (LinearLayout)findViewById(R.id.ll_test2_1);
        ll_test2_2 = (LinearLayout)findViewById(R.id.ll_test2_2);
        ll_test3 = (LinearLayout)findViewById(R.id.ll_test3);
        ll_test4 = (LinearLayout)findViewById(R.id.ll_test4);
        ll_test5 = (LinearLayout)findViewById(R.id.ll_test5);
        ll_test6 = (LinearLayout)findViewById(R.id.ll_test6); 
        ll_test7 = (LinearLayout)findViewById(R.id.ll_test7);
        ll_test8 = (LinearLayout)findViewById(R.id.ll_test8);
        ll_test9 = (LinearLayout)findViewById(R.id.ll_test9);
        ll_test11_1 = (LinearLayout)findViewById(R.id.ll_test11_1);
        ll_test11_2 = (LinearLayout)findViewById(R.id.ll_test11_2);
        ll_test11_3 = (LinearLayout)findViewById(R.id.ll_test11_3);
        ll_test12 = (LinearLayout)findViewById(R.id.ll_test12);
        ll_test13_1 = (LinearLayout)findViewById(R.id.ll_test13_1);
        ll_test13_2 = (LinearLayout)findViewById(R.id.ll_test13_2);
        ll_test14 = (LinearLayout)findViewById(R.id.ll_test14);
        ll_test15 = (LinearLayout)findViewById(R.id.ll_test15);
        ll_test16 = (LinearLayout)findViewById(R.id.ll_test16);
        ll_test17 = (LinearLayout)findViewById(R.id.ll_test17);
        tv_test1 = (TextView)findViewById(R.id.tv_test1);
        tv_test2_1 = (TextView)findViewById(R.id.tv_test2_1);
        tv_test2_2 = (TextView)findViewById(R.id.tv_test2_2);
        tv_test3 = (TextView)findViewById(R.id.tv_test3);
        tv_test4 = (TextView)findViewById(R.id.tv_test4);
        tv_test5 = (TextView)findViewById(R.id.tv_test5);
        tv_test6 = (TextView)findViewById(R.id.tv_test6);
        tv_test7 = (TextView)findViewById(R.id.tv_test7);
        tv_test8 = (TextView)findViewById(R.id.tv_test8);
        tv_test9 = (TextView)findViewById(R.id.tv_test9);
        tv_test11_1 = (TextView)findViewById(R.id.tv_test11_1);
        tv_test11_2 = (TextView)findViewById(R.id.tv_test11_2);
        tv_test11_3 = (TextView)findViewById(R.id.tv_test11_3);
        tv_test12 = (TextView)findViewById(R.id.tv_test12);
        tv_test13_1 = (TextView)findViewById(R.id.tv_test13_1);
        tv_test13_2 = (TextView)findViewById(R.id.tv_test13_2);
        tv_test14 = (TextView)findViewById(R.id.tv_test14);
        tv_test15 = (TextView)findViewById(R.id.tv_test15);
        tv_test16 = (TextView)findViewById(R.id.tv_test16);
        tv_test17 = (TextView)findViewById(R.id.tv_test17);

        // Every row gets the theme's selector drawable. getDrawable is called once per row, so
        // each view holds its own Drawable object and no state is shared between rows.
        ll_test1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test2_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test2_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test3.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test4.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test5.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test6.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test7.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test8.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test9.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test11_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test11_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test11_3.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test13_1.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test13_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test14.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test15.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test16.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        ll_test17.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelector));
        // Text colour comes from the current theme's normal text colour resource, applied the same
        // way to each label.
        tv_test1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test2_1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test2_2.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test3.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test4.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test5.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test6.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test7.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test8.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test9.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test11_1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test11_2.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test11_3.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test12.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test13_1.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test13_2.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test14.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test15.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test16.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        tv_test17.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

        // These rows stay in the layout with listeners attached, but GONE removes them from view
        // and from layout, so users cannot tap them.
        ll_test5.setVisibility(View.GONE);
        ll_test6.setVisibility(View.GONE);
        ll_test7.setVisibility(View.GONE);
        ll_test8.setVisibility(View.GONE);
        ll_test9.setVisibility(View.GONE);
        ll_test11_1.setVisibility(View.GONE);
        ll_test11_2.setVisibility(View.GONE);
        ll_test12.setVisibility(View.GONE);
        ll_test14.setVisibility(View.GONE);
        ll_test16.setVisibility(View.GONE);
    }
 
    @Override
    public void setListeners() {
    	super.setListeners();
    	
        // Seeds local test data. It dereferences mCurrentUser for every per-user generator, so a
        // user must be logged in.
        ll_test1.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	// Seven usernames are paired with numbers from i+8888. For example, "111" gets
            	// 8888 and "777" gets 8894.
            	String[] str_usernames = new String[] {"111","222","333","444","555","666","777"};
		        for (int i = 0; i < str_usernames.length; i++) {
		        	mLocalUserDataService.mUsersDBHelper.generateTestingUser(i+8888, str_usernames[i]);
		        	// The patient row is keyed by the user ID looked up by name, so it must run
		        	// after generateTestingUser has created that user.
		        	mLocalUserDataService.mPatientDBHelper.generateTestingPatient(mLocalUserDataService.mUsersDBHelper.getUserID(str_usernames[i]));
		        }
		        // Drug types are imported first. Generated test drug types are used only when the
		        // import returns false, and drugs follow the same rule below.
		        if (!mDrugTypeDBHelper.importDrugTypeDB()) {
		        	mDrugTypeDBHelper.generateTestingDrugType();
		        }
		    	if (!mDrugDBHelper.importDrugDB()) {
			        mDrugDBHelper.generateTestingDrugs();
		    	}
		        // Each record kind is generated for the current user's ID only. The rows created
		        // for the seven test users above get no records here.
		        mMyDailyRecordsDBHelper.generateTestingBGRecords(mLocalUserDataService.mCurrentUser.getUserid());
		        mMyDailyRecordsDBHelper.generateTestingBPRecords(mLocalUserDataService.mCurrentUser.getUserid());
		        mMyDailyRecordsDBHelper.generateTestingLHRecords(mLocalUserDataService.mCurrentUser.getUserid());
		        mMyDailyRecordsDBHelper.generateTestingWeightRecords(mLocalUserDataService.mCurrentUser.getUserid());
		        mMyDailyRecordsDBHelper.generateTestingDrugRecords(mLocalUserDataService.mCurrentUser.getUserid());
		        mMessageDBHelper.generateTestingMessage(mLocalUserDataService.mCurrentUser.getUserid());
		        // Themes, schemas and courses are generated last. Only courses are tied to the
		        // current user.
		        mLocalUserDataService.mWeCareThemeDBHelper.generateWeCareThemes();
		        mLocalUserDataService.mWeCareSchemaDBHelper.generateWeCareSchemas(mContext);
		        mLocalUserDataService.mWeCareCourseDBHelper.generateWeCareCourses(mLocalUserDataService.mCurrentUser.getUserid());
		        Toast.makeText(mContext, R.string.info_testing_data_generated, Toast.LENGTH_SHORT).show();
            }
        });  
        
        ll_test2_1.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	// Clears the local tables, then deletes the serialized sync file, so a later run
            	// does not reload data from that file.
            	m_CloudHealthDBHelper.cleanupTables();
				// The full path joins the SD card file directory constant with the fixed name
				// zalrelix_sync.ser.
				String mFullSerializeFileName = MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_FILE, "zalrelix_sync.ser");
				MyFileUtility.deleteFile(mFullSerializeFileName);
    			Toast.makeText(mContext, R.string.info_testing_data_deleted, Toast.LENGTH_SHORT).show();
            }
        });
    
        ll_test2_2.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	// Server-side delete. All checks, the dialog and the threading are handled in
            	// startThreads.
            	startThreads();
            }
        });
        
        ll_test3.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	// Removes crash files by passing 0 to the utility, then confirms with a toast. No
            	// result is checked.
            	MyCrashFileUtility.cleanCrashFiles(0);
    			Toast.makeText(mContext, R.string.info_clean_crashfiles, Toast.LENGTH_SHORT).show();
            }
        });
        
        ll_test4.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,MyDecryptFileActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test5.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,WeCareCalendarActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test6.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,QRCodeCaptureActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test7.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,XLSActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test8.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,DisplayDrugsFragment.class);
    			startActivity(intent);
            }
        });
        
        ll_test9.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
				// Shows the shared progress dialog on its own. This handler starts no work and
				// never dismisses the dialog.
				mMyProgressingDialog = new MyProgressingDialog(mContext,R.style.MyProgressingDialogTheme);
				mMyProgressingDialog.show();
            }
        });
        
        ll_test11_1.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,WifiActivity1.class);
    			startActivity(intent);
            }
        });
        
        ll_test11_2.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,WifiActivity2.class);
    			startActivity(intent);
            }
        });
        
        ll_test11_3.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,WifiActivity3.class);
    			startActivity(intent);
            }
        });
        
        ll_test12.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,DownloadPictureActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test13_1.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,SingleDetectLineActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test13_2.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,BatchDetectLineActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test14.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,GpsActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test15.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
            	Intent intent = new Intent(mContext,DisplayConfigFileActivity.class);
    			startActivity(intent);
            }
        });
        
        ll_test16.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
	        	// Runs the native string test and shows its result.
	        	testJni();
            }
        });
        
        ll_test17.setOnClickListener(new OnClickListener(){
            @Override    
            public void onClick(View v) {
	        	displayWeCareTestTypes();
            }
        });
     }
    
    /**
     * Body of the background delete. It builds a form request, posts it and turns the outcome into
     * a Message code for mHandler.
     */
    private Runnable runnableDeleteAllServerTestData = new Runnable() {
		@Override
		public void run() {
			// userid and patientuserid both hold the current user's ID. For user 8888, both are
			// sent as "8888", together with the access token and the delete-all action constant.
			HashMap<String,String> mInputMap = new HashMap<String,String>();
			mInputMap.put("userid",Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
			mInputMap.put("accesstoken",mLocalUserDataService.accesstoken);
			mInputMap.put("action",WeCareConstants.ACTION_DELETEALLDATA);
			mInputMap.put("patientuserid",Integer.toString(mLocalUserDataService.mCurrentUser.getUserid()));
		    // This is a blocking network call, which is why it runs on mThread rather than the
		    // main thread. A failure is reported as a string starting with "error:".
		    String result = MyHttpUtility.post(WeCareConstants.URL_TESTDATA, mInputMap);
		    // The dialog is dismissed before any message is sent, so it closes on every path,
		    // whether success, network error or parse error.
		    mMyProgressingDialog.dismiss();
		    Message r_msg = new Message();
		    // Network-level failure maps to -2, which mHandler's default branch turns into text.
		    if (result.startsWith("error:")) {
		    	r_msg.what = -2;
		    	mHandler.sendMessage(r_msg);
		    } else {
			    try {
					// The body must be JSON with an int "code" and a string "msg". If either key
					// is missing, getInt or getString throws and the code falls through to -4.
					JSONObject jsonHttpResponse = new JSONObject(result);
					int r_code  = jsonHttpResponse.getInt("code");
					String r_response  = jsonHttpResponse.getString("msg");
				    Log.i(TAG_EngineeringActivity, "http-post: code -> " + r_code);
				    Log.i(TAG_EngineeringActivity, "http-post: msg -> " + r_response);
				    // Only server code 0 counts as success (-1). Any other code, such as 1 or 500,
				    // becomes -3.
				    switch (r_code) {
				    case 0:
				    	r_msg.what = -1;
				    	break;
				    default:
				    	r_msg.what = -3;
				    	break;
				    }
				} catch (JSONException e) {
					r_msg.what = -4;
					e.printStackTrace();
				}
			    // Sent once, after the switch or the catch has set what, so both the JSON and the
			    // parse-failure paths report exactly one message.
			    mHandler.sendMessage(r_msg);
		    }
		}
	};

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds it. As a field
	 * initializer it is built during activity construction on the main thread, so handleMessage
	 * can show toasts safely.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        // Drops the worker reference when any result arrives, so the next startThreads starts
	        // from an empty slot.
	        if (mThread != null) {
	           	mThread.interrupt();
	           	mThread = null;
	     	}
	        // Message codes: -1 means deleted, -3 means the server rejected it, and everything
	        // else, including -2 (network error) and -4 (bad JSON), goes to the default branch.
	        switch(msg.what) {
	        case -1:
	        	Toast.makeText(mContext, R.string.info_delete_ok, Toast.LENGTH_SHORT).show();
	        	break;
	        case -3:
	        	Toast.makeText(mContext, getString(R.string.info_delete) + getString(R.string.info_failure), Toast.LENGTH_SHORT).show();
        		break;
	        default:  
        		// The default branch turns the code into text through the user data service
        		// instead of a fixed string resource.
        		Toast.makeText(mContext, mLocalUserDataService.syncmsgnoToString(msg.what), Toast.LENGTH_SHORT).show();
        		break;
            }
		}
	};
    
    private void startThreads() {
   		// If the app is in offline mode or has no network, it shows a long toast and returns
   		// before any dialog or thread is created.
   		if (mLocalUserDataService.isoffline || !MyHttpUtility.hasNetwork(mContext)) {
			Toast.makeText(mContext, R.string.error_no_network, Toast.LENGTH_LONG).show();
    		return;
    	}
	    // The dialog is shown before the thread starts, so it is already on screen when the
	    // runnable calls dismiss.
	    mMyProgressingDialog = new MyProgressingDialog(mContext,R.style.MyProgressingDialogTheme);
		mMyProgressingDialog.show();
		// Any earlier worker is interrupted and replaced. Only one mThread reference is kept, so
		// taps in quick succession leave only the newest thread tracked.
		if (mThread != null) {
      		mThread.interrupt();
      		mThread = null;
      	}
		mThread = new Thread(runnableDeleteAllServerTestData);
		mThread.start();
    }
    
   /**
    * Creates a new LineDetectProvider on every call and shows whatever string the native method
    * returns for argument 2.
    */
   public void testJni() {
  	 LineDetectProvider mLineDetectProvider = new LineDetectProvider();
  	
     String tmp_str = mLineDetectProvider.getStringFromJNI(2);
     Toast.makeText(mContext, tmp_str, Toast.LENGTH_SHORT).show();
   }
   
   /**
    * Opens the test type list screen. It is reached through the ll_test17 row, which stays
    * visible.
    */
   public void displayWeCareTestTypes() {
       Intent intent = new Intent(mContext, ReadWeCareTestTypeActivity.class);
       startActivity(intent);
   }

}
