/*
 * Lets the user settle on a test-board configuration file before a test starts, then hands control
 * back to the host activity. A QR code is scanned through QRCodeCaptureActivity, or a file is
 * picked from the local config folder. A scanned code is mapped to a file name, and that file is
 * taken from local storage or downloaded on a worker thread. The worker reports back to the UI
 * through mHandle with the codes 1, 0 or -1. A file is accepted only if its config version matches
 * TestBoard.CONFIG_VERSION; then its fields are shown and Next is enabled. The code, file name and
 * two flags are saved in onPause and read back in onActivityCreated, and onResume uses them to
 * choose between prompting, showing, validating and downloading.
 */
package com.zalrelix.function.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyMessageDialog;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zxing.activity.QRCodeCaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/*
 * TestSubFragment1.java -- config and start sub frame
 * functions: configuration/download config file
 * 功能：配置/下载配置文件
 */
public class TestSubFragment1 extends Fragment {
	
	/**
	 * Log tag shared by every log call in this fragment.
	 */
	private static String TAG_TestSubFragment1 = "TestSubFragment1"; 
	
	/* data */
	
	private boolean isConfigFileDownloaded = false;
	/**
	 * True after the user picks a local file from the list dialog; onResume then keeps
	 * mConfigFileName as it is and never downloads.
	 */
	private boolean isConfigFileSelected = false;
	/**
	 * Cleared at the start of each download and set by the progress dialog's cancel listener;
	 * while it is true, handleMessage drops download results after dismissing the dialog.
	 */
	private volatile boolean isDownloadCancelled = false;
	
	/**
	 * The host activity, assigned in onCreateView; dialogs, toasts, file paths and theme colours
	 * all depend on it.
	 */
	private Context context;
	/**
	 * Held in a field so the cancel listener on the UI thread can disconnect a download that is
	 * still running on the worker thread.
	 */
	private HttpURLConnection mHttpURLConnection = null;
	private LocalUserDataService mLocalUserDataService;
	protected Thread mThreadSync;
	/**
	 * The progress dialog currently showing, or null when none is shown; dismissProgressingDialog
	 * resets it to null.
	 */
	protected MyProgressingDialog mMyProgressingDialog;
	/**
	 * The host activity, cast in onAttach; Next calls back into it.
	 */
	private OnClickSubFrame1NextListener mListener;
	/**
	 * Backs the selection dialog: the clicked index `which` maps into this array.
	 */
	String[] mExistingConfigFiles;
	
	/**
	 * Scanned or chosen code; the empty string marks a cleared code, and onResume then shows the
	 * scan prompt.
	 */
	private String mTestBoardQRCode = null;
	private String mConfigFileName;
	/**
	 * Base URL; the config file name is appended to it to form the download address.
	 */
	private String mURLStringConfigFileLocation = "http://downloads.example/productconfig/";
	/**
	 * Folder name that MyFileUtility resolves into the local config directory.
	 */
	private String mLocalConfigLocation = WeCareConstants.MY_SDCARD_FILEPATH_CONFIG;
	
	/* View objects */
	
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_21;
	private LinearLayout ll_22;
	private LinearLayout ll_23;
	private LinearLayout ll_24;
	private LinearLayout ll_25;
	private LinearLayout ll_26;
	private LinearLayout ll_27;
	private LinearLayout ll_3;
	
	private TextView tv_1;
	private TextView tv_212;
	private TextView tv_221;
	private TextView tv_222;
	private TextView tv_231;
	private TextView tv_232;
	private TextView tv_241;
	private TextView tv_242;
	private TextView tv_251;
	private TextView tv_252;
	private TextView tv_261;
	private TextView tv_262;
	private TextView tv_271;
	private TextView tv_272;
	private TextView tv_31;
	private TextView tv_32;
	private TextView tv_33;
	private TextView tv_34;
	private TextView tv_35;
	private TextView tv_41;
	private TextView tv_42;
	private TextView tv_next;
	
	/* Call back functions */
	
	private Runnable runnableDownloadConfigFile = new Runnable() {
    	// Runs on a plain Thread started by downloadConfigFile and reports through mHandle: 1 when
    	// the file was written, 0 for a non-200 status, a rejected name or a failed write, and -1
    	// for any exception.
    	public void run() {
    		Log.d(TAG_TestSubFragment1, "download file ...");
    		InputStream is = null;
    		try {
    			//get url
				String path = mURLStringConfigFileLocation + mConfigFileName;
				// Example: the code "PSA-1-2-3-4" maps to "PSA-1-2-3-4.json", which is appended
				// directly to the base URL.
				URL url = new URL(path);
				mHttpURLConnection = (HttpURLConnection) url.openConnection();
				// A five-second limit applies to establishing the connection only.
				mHttpURLConnection.setConnectTimeout(5 * 1000);
				mHttpURLConnection.setRequestMethod("GET");
				//open connection
				mHttpURLConnection.connect();
				//get binary stream
				is = mHttpURLConnection.getInputStream();
			    // HttpURLConnection.getInputStream throws for status codes of 400 and above, so
			    // those responses land in the catch block as -1 rather than in this else branch.
			    if(mHttpURLConnection.getResponseCode() == 200){
			        String apkFilePath = MyFileUtility.getFilePath(context, mLocalConfigLocation);
			        Log.d(TAG_TestSubFragment1, "path=" + apkFilePath);
			        // The file name comes from the scanned code, so the canonical target path must
			        // sit directly inside the config folder; a name such as "../x.json" is refused
			        // and reported as 0.
			        if(!isInsideFolder(apkFilePath, mConfigFileName)){
			            mHandle.sendEmptyMessage(0);
			            return;
			        }
			        // Copies the HTTP stream to the local file; a null result means the write
			        // failed.
			        File file = MyFileUtility.write2SDFromInput(apkFilePath, mConfigFileName, is);
			        if(file != null){
			        	mHandle.sendEmptyMessage(1);
			        }else{
			            mHandle.sendEmptyMessage(0);
			        }
			    }else{
			        //error
			    	mHandle.sendEmptyMessage(0);
			    	// Toasts must be shown on the main thread, so this one is posted through the
			    	// handler instead of being shown from the worker.
			    	mHandle.post(new Runnable() {
			    		public void run() {
			    			Toast.makeText(context,"HTTP return error", Toast.LENGTH_SHORT).show();
			    		}
			    	});
			    }
			} catch (Exception e) {
			    // Covers bad URLs, timeouts, HTTP error statuses, and a disconnect forced by
			    // cancelling; the handler treats -1 exactly like 0 through its default branch.
			    mHandle.sendEmptyMessage(-1);
		        e.printStackTrace();
			} finally {
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The field is copied to a local first because the cancel listener may set it to
				// null at any moment.
				HttpURLConnection conn = mHttpURLConnection;
				if(conn != null){
					conn.disconnect();
				}
			}//end-catch
		} 
    };
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs on the UI thread and may touch views.
     */
    @SuppressWarnings("deprecation")
	private Handler mHandle = new Handler() {
		// Messages come from the download worker, or from downloadConfigFile directly when a
		// usable local file already exists.
		public void handleMessage(Message msg) {
			Log.d(TAG_TestSubFragment1, "mHandle::Handler()");
			// The dialog is dismissed before the cancel check, so a cancelled download still
			// closes any dialog that is left open.
			dismissProgressingDialog();
			if(isDownloadCancelled == true){
				return;
			}
		    switch (msg.what) {
		    case 1: {
		    	// process data
		    	isConfigFileDownloaded = true;
		    	// A file that arrives but has the wrong version still counts as downloaded; Next
		    	// stays disabled and a warning dialog is shown.
		    	if(validateConfigFile(mConfigFileName) == true){
			    	displayNextMessages(true);
			    	displayBarcode(mTestBoardQRCode); 
		    		displayConfigFile(mConfigFileName);
		    	}else{
		    		displayNextMessages(false);
		    		displayPrompt(R.string.info_scan_prompt);
		    		MyMessageDialog mMyMessageDialog 
		    		= new MyMessageDialog(context, R.style.style_dialog, R.string.info_warning, context.getResources().getString(R.string.info_config_file_error));
		    		mMyMessageDialog.show();
		    	}
		    	break;
		    }
		    // The download failed: clearing the flag means the next onResume tries to download
		    // again.
		    case 0: {
		    	// process data
		    	isConfigFileDownloaded = false;
		    	displayPrompt(R.string.info_txt_download_config_file_error);
		    	break;
		    }  
		    // Code -1 from the exception path ends up here.
		    default:{
		    	isConfigFileDownloaded = false;
		    	displayPrompt(R.string.info_txt_download_config_file_error);
		    	break;
		    }
		    }//end-switch 
		}//end-handleMessage
	};

	/* android platform methods: show/start/hide/stop */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG_TestSubFragment1, "-----onCreateView");
		// Inflated without a parent; the views are later found through the activity, not through
		// this returned view.
		View mView = inflater.inflate(R.layout.test_subframe1, null);
		
		// initialized context and mLocalUserDataService
		context = this.getActivity();
		mLocalUserDataService = new LocalUserDataService(context);
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setContents must run before setListeners, because the listeners attach to the views it
		// looks up.
		setContents();
		setListeners();
		
		// read back the values saved in onPause()
		mTestBoardQRCode 
			= mLocalUserDataService.readStringKeyFromSavedContext("TestSubFragment1_mTestBoardQRCode");
		// On a first run these keys may be absent; Boolean.valueOf maps null, or any text other
		// than "true" ignoring case, to false.
		mConfigFileName
			= mLocalUserDataService.readStringKeyFromSavedContext("TestSubFragment1_mConfigFileName");
		isConfigFileDownloaded = Boolean.valueOf(
				mLocalUserDataService.readStringKeyFromSavedContext("TestSubFragment1_isConfigFileDownloaded"));
		isConfigFileSelected = Boolean.valueOf(
				mLocalUserDataService.readStringKeyFromSavedContext("TestSubFragment1_isConfigFileSelected"));
		Log.d(TAG_TestSubFragment1, "-----onActivityCreated, mTestBoardQRCode=" + mTestBoardQRCode);
		Log.d(TAG_TestSubFragment1, "-----onActivityCreated, mConfigFileName=" + mConfigFileName);
	}
	   
    @Override 
    public void onAttach(Activity activity) { 
	      Log.d(TAG_TestSubFragment1, "-----onAttach");
	      super.onAttach(activity); 
	      
	      // 判断 activity 是否实现了 listener 接口
	      try { 
	    	  // A host activity that does not implement the interface fails here with a
	    	  // ClassCastException that names it.
	    	  mListener = (OnClickSubFrame1NextListener) activity; 
	      } catch (ClassCastException e) { 
	    	  throw new ClassCastException(activity.toString() + "must implement OnClickSubFrame1NextListener");
	      } 
    }
    
    /**
     * Callbacks the host activity must provide; this fragment calls only OnClickSubFrame1Next.
     */
    public interface OnClickSubFrame1NextListener { 
        public void OnClickSubFrame1Next();
        public void OnCancelSubFrame1();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_TestSubFragment1, "-----onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_TestSubFragment1, "-----onStart");
		// Theme colours and backgrounds are applied before onResume runs, which then sets the
		// content.
		refreshDisplay();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_TestSubFragment1, "-----onResume");
		
		// Going on needs a non-empty code and either a chosen file or a barcode with exactly five
		// dash-separated fields; otherwise both flags are reset and the scan prompt shows.
		if(mTestBoardQRCode != null 
		&& mTestBoardQRCode.isEmpty() == false 
		&& (isConfigFileSelected == true || isBarcodeValid(mTestBoardQRCode) == true)){
        	if(isConfigFileSelected == false){
        		// The name is derived again from the code on every resume, so it always matches
        		// the code that was scanned last.
        		mConfigFileName = getConfigFileName(mTestBoardQRCode);
        	}
        	if(isConfigFileSelected == true){
        		if(validateConfigFile(mConfigFileName) == true){
        			displayBarcode(mTestBoardQRCode); 
        			displayConfigFile(mConfigFileName);
                	displayNextMessages(true);
        		}else{
	        		displayPrompt(R.string.info_scan_prompt);
	        		MyMessageDialog mMyMessageDialog 
	        		= new MyMessageDialog(context, R.style.style_dialog, R.string.info_warning, context.getResources().getString(R.string.info_config_file_error));
	        		mMyMessageDialog.show();
	        		displayNextMessages(false);
	        	}
        	}else{
		        // A file already downloaded is only validated and shown again; only when no file
		        // has been downloaded does this branch call downloadConfigFile.
		        if(isConfigFileDownloaded == true){
		        	if(validateConfigFile(mConfigFileName) == true){
		        		displayBarcode(mTestBoardQRCode); 
		        		displayConfigFile(mConfigFileName);
	                	displayNextMessages(true);
		        	}else{
		        		displayPrompt(R.string.info_scan_prompt);
		        		MyMessageDialog mMyMessageDialog 
		        		= new MyMessageDialog(context, R.style.style_dialog, R.string.info_warning, context.getResources().getString(R.string.info_config_file_error));
		        		mMyMessageDialog.show();
		        		displayNextMessages(false);
		        	}
		        }else{
		        	displayNextMessages(false);
		    		// This may finish without any network use when the local file exists; in that
		    		// case the result arrives later as message 1.
		    		downloadConfigFile();
		        }
        	}
		}else{
			// Reached, for example, after a cancelled download clears the code to "" or after a
			// scan that returns nothing outside debug mode.
			displayPrompt(R.string.info_scan_prompt);
			isConfigFileDownloaded = false;
			isConfigFileSelected = false;
			displayNextMessages(false);	
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// save values to mLocalUserDataService
		mLocalUserDataService.updateStringKeyToSavedContext("TestSubFragment1_mTestBoardQRCode", 
				mTestBoardQRCode);
		mLocalUserDataService.updateStringKeyToSavedContext("TestSubFragment1_mConfigFileName", 
				mConfigFileName);
		mLocalUserDataService.updateStringKeyToSavedContext("TestSubFragment1_isConfigFileDownloaded", 
				String.valueOf(isConfigFileDownloaded));
		mLocalUserDataService.updateStringKeyToSavedContext("TestSubFragment1_isConfigFileSelected", 
				String.valueOf(isConfigFileSelected));	
		
		Log.d(TAG_TestSubFragment1, "-----onPause, mTestBoardQRCode=" + mTestBoardQRCode);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_TestSubFragment1, "-----onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG_TestSubFragment1, "-----onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_TestSubFragment1, "-----onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG_TestSubFragment1, "-----onDetach");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Log.d(TAG_TestSubFragment1, "-----onSaveInstanceState, mTestBoardQRCode=" + mTestBoardQRCode);
	}
	
	/* local functions */
	
	public void setContents(){
		// Views are looked up through the activity, so the fragment's layout must already be
		// attached, which holds by onActivityCreated.
		ll_1 = (LinearLayout) getActivity().findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) getActivity().findViewById(R.id.ll_2);
		ll_21 = (LinearLayout) getActivity().findViewById(R.id.ll_21);
		ll_22 = (LinearLayout) getActivity().findViewById(R.id.ll_22);
		ll_23 = (LinearLayout) getActivity().findViewById(R.id.ll_23);
		ll_24 = (LinearLayout) getActivity().findViewById(R.id.ll_24);
		ll_25 = (LinearLayout) getActivity().findViewById(R.id.ll_25);
		ll_26 = (LinearLayout) getActivity().findViewById(R.id.ll_26);
		ll_27 = (LinearLayout) getActivity().findViewById(R.id.ll_27);
		ll_3 = (LinearLayout) getActivity().findViewById(R.id.ll_3);
		
		tv_1 = (TextView) getActivity().findViewById(R.id.tv_1);
		tv_212 = (TextView) getActivity().findViewById(R.id.tv_212);
		tv_221 = (TextView) getActivity().findViewById(R.id.tv_221);
		tv_222 = (TextView) getActivity().findViewById(R.id.tv_222);
		tv_231 = (TextView) getActivity().findViewById(R.id.tv_231);
		tv_232 = (TextView) getActivity().findViewById(R.id.tv_232);
		tv_241 = (TextView) getActivity().findViewById(R.id.tv_241);
		tv_242 = (TextView) getActivity().findViewById(R.id.tv_242);
		tv_251 = (TextView) getActivity().findViewById(R.id.tv_251);
		tv_252 = (TextView) getActivity().findViewById(R.id.tv_252);
		tv_261 = (TextView) getActivity().findViewById(R.id.tv_261);
		tv_262 = (TextView) getActivity().findViewById(R.id.tv_262);
		tv_271 = (TextView) getActivity().findViewById(R.id.tv_271);
		tv_272 = (TextView) getActivity().findViewById(R.id.tv_272);
		
		tv_31 = (TextView) getActivity().findViewById(R.id.tv_31);
		tv_32 = (TextView) getActivity().findViewById(R.id.tv_32);
		tv_33 = (TextView) getActivity().findViewById(R.id.tv_33);
		tv_34 = (TextView) getActivity().findViewById(R.id.tv_34);
		tv_35 = (TextView) getActivity().findViewById(R.id.tv_35);
		
		tv_41 = (TextView) getActivity().findViewById(R.id.tv_41);
		tv_42 = (TextView) getActivity().findViewById(R.id.tv_42);
		tv_next = (TextView) getActivity().findViewById(R.id.tv_next);
		
		Log.d(TAG_TestSubFragment1, "-----setContents");
	}
	
	public void setListeners(){
		// tv_41 opens the list of local config files, tv_42 starts a scan, and tv_next goes on to
		// the next step.
		tv_41.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectConfigFile();
			}
		});
		
		tv_42.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Log.d(TAG_TestSubFragment1, "-----tv_42:onClick");
	        	// The code is cleared before scanning; onActivityResult then sets it from the scan
	        	// result or from the fallback.
	        	mTestBoardQRCode = "";
	            Intent openCameraIntent = new Intent(context, QRCodeCaptureActivity.class);         
	            // Request code 0; onActivityResult acts on the result code alone.
	            startActivityForResult(openCameraIntent, 0);
	        }
	    });
		
		tv_next.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Log.d(TAG_TestSubFragment1, "-----tv_next:onClick");
	        	// The current time is recorded under "TestingResult"/"Start" before control goes
	        	// to the host.
	        	mLocalUserDataService.writeStringKeyToSharePreference("TestingResult", "Start", MyTimeUtility.getCurrentTime());
	        	mListener.OnClickSubFrame1Next();
	        }
	    });
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG_TestSubFragment1, "-----onActivityResult");
	    super.onActivityResult(requestCode, resultCode, data); 
	    
	    // Any return from the scanner drops an earlier file choice, so onResume derives the name
	    // from the code again.
	    isConfigFileSelected = false;
	    if (resultCode == Activity.RESULT_OK) {
        	// The capture activity returns the scanned text under the extra "result".
        	mTestBoardQRCode = data.getExtras().getString("result");
        	mConfigFileName = getConfigFileName(mTestBoardQRCode);
        	isConfigFileDownloaded = false;
        	Log.d(TAG_TestSubFragment1, "-----onActivityResult:scanResult" + mTestBoardQRCode);
        }else{
        	// 获取测试用的二维码
        	if(mLocalUserDataService.mPersonalConfig.isDebug_flag() == true){
        		mTestBoardQRCode = TestBoard.DEFAULT_PSA_QRCODE;
        		mConfigFileName = WeCareConstants.WECARE_DEFAULT_PSA_CONFIG_FILENAME;
        		isConfigFileDownloaded = false;
        	}else{
        		mTestBoardQRCode = "";
        		mConfigFileName = "";
        	}
        }
	}
	
	/**
	 * Example: folder /a/cfg with name "x.json" resolves to the parent /a/cfg, so the result is
	 * true; with "../x.json" the parent is /a, so the result is false. An IOException reaches the
	 * worker's catch as -1.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		File parent = target.getParentFile();
		return parent != null && parent.equals(base);
	}
	
	/**
	 * Example: "A-B-C-D-E" splits into 5 parts and is valid; "A-B" is not. String.split drops
	 * trailing empty parts, so "A-B-C-D-" yields only 4. The input must not be null.
	 */
	private boolean isBarcodeValid(String result){
		boolean r_valid = false;
		String[] r_str = null;
		if(result.isEmpty() == false){
			r_str = result.split("-");
			if(r_str.length == 5){
				r_valid = true;
			}
		}
		return r_valid;
	}
	
	/**
	 * The "LH" prefix is checked first and maps to the LH default file; the "PSA" prefix maps to
	 * the code plus ".json"; anything else maps to the PSA default. The input must not be null.
	 */
	private String getConfigFileName(String str_QRCode){
		String str_configfilename = WeCareConstants.WECARE_DEFAULT_PSA_CONFIG_FILENAME;
		
		if(str_QRCode.startsWith("LH") == true){
			str_configfilename = WeCareConstants.WECARE_DEFAULT_LH_CONFIG_FILENAME;
		}else{
			if(str_QRCode.startsWith("PSA") == true){
				// 配置文件的配置名称=二维码+".json"
				str_configfilename = str_QRCode + ".json";
			}else{
				// 默认的配置文件名
				str_configfilename = WeCareConstants.WECARE_DEFAULT_PSA_CONFIG_FILENAME;
			}
		}
		
		return str_configfilename;
	}
	
	/**
	 * Prompt mode: row ll_21 shows a string resource in normal 18 sp text, and every detail row
	 * plus ll_3 is hidden.
	 */
	public void displayPrompt(int prompt_id){
		ll_21.setVisibility(View.VISIBLE);
		tv_212.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_212.setTextSize(18.0f);
		tv_212.setText(prompt_id);
		ll_22.setVisibility(View.INVISIBLE);
		ll_23.setVisibility(View.INVISIBLE);
		ll_24.setVisibility(View.INVISIBLE);
		ll_25.setVisibility(View.INVISIBLE);
		ll_26.setVisibility(View.INVISIBLE);
		ll_27.setVisibility(View.INVISIBLE);
		ll_3.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The code is shown in bold 16 sp and the detail rows are hidden; ll_3 is left as it was,
	 * because displayNextMessages controls it.
	 */
	public void displayBarcode(String barcode){	
		ll_21.setVisibility(View.VISIBLE);
		tv_212.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_212.setTextSize(16.0f);
		tv_212.setText(barcode);
		ll_22.setVisibility(View.INVISIBLE);
		ll_23.setVisibility(View.INVISIBLE);
		ll_24.setVisibility(View.INVISIBLE);
		ll_25.setVisibility(View.INVISIBLE);
		ll_26.setVisibility(View.INVISIBLE);
		ll_27.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The whole file is parsed, not just its version; if parsing fails the screen falls back to
	 * prompt mode even after validation has passed.
	 */
	public void displayConfigFile(String str_configfile){
		String str_configfilename;
		TestBoard mTestBoard = new TestBoard();
		
		str_configfilename = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG, str_configfile);
		if(mTestBoard.readConfigFile(str_configfilename) == false){
			displayPrompt(R.string.info_txt_read_configfile_error);
		}else{
			ll_22.setVisibility(View.VISIBLE); 
			ll_23.setVisibility(View.VISIBLE); 
			ll_24.setVisibility(View.VISIBLE); 
			ll_25.setVisibility(View.VISIBLE); 
			ll_26.setVisibility(View.VISIBLE); 
			ll_27.setVisibility(View.VISIBLE); 
			
			tv_222.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_232.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_242.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_252.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_262.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_272.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			tv_222.setText(String.valueOf(mTestBoard.mConfigVersion));
			tv_232.setText(mTestBoard.testType);
			// The timer is shown in seconds, for example testTimer 600 shows "600s".
			tv_242.setText(String.valueOf(mTestBoard.testTimer)+"s");
			tv_252.setText(mTestBoard.testCode);
			tv_262.setText(mTestBoard.testLot);
			tv_272.setText(mTestBoard.expirationDate);
		} 
	}
	
	/*
	 * display next instructions and enable/disable the next button
	 */
	public void displayNextMessages(boolean flag){
		
		// The enabled state and the text colour always change together so that a disabled Next
		// looks disabled.
		tv_next.setEnabled(flag);
		if(flag == true){
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		}else{
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		}
		
		if(flag == true){
			ll_3.setVisibility(View.VISIBLE);  
			tv_31.setVisibility(View.VISIBLE);  
			tv_32.setVisibility(View.VISIBLE);  
			tv_33.setVisibility(View.VISIBLE);  
			tv_34.setVisibility(View.VISIBLE);
			tv_35.setVisibility(View.VISIBLE);	
			tv_31.setText(R.string.info_test_prompt21);
		}else{
			ll_3.setVisibility(View.INVISIBLE);
			tv_31.setVisibility(View.INVISIBLE);  
			tv_31.setVisibility(View.INVISIBLE);
			tv_32.setVisibility(View.INVISIBLE);
			tv_33.setVisibility(View.INVISIBLE);
			tv_34.setVisibility(View.INVISIBLE);
			tv_35.setVisibility(View.INVISIBLE);
		}
	}
	
	// 显示进度条
    private void showProgressingDialog(int message) { 
    	// Each call builds a new dialog and replaces the reference, so only the latest one can be
    	// dismissed through the field.
    	mMyProgressingDialog = new MyProgressingDialog(context);
    	mMyProgressingDialog.setCancelable(true);
    	mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Disconnecting makes the worker's blocking I/O throw, which posts -1; the handler
				// then drops it because isDownloadCancelled is set below.
				if(mHttpURLConnection != null){
	        		mHttpURLConnection.disconnect();
	        		mHttpURLConnection = null;
	        	}
	        	// remove callback
	        	if(runnableDownloadConfigFile != null){
	        		mHandle.removeCallbacks(runnableDownloadConfigFile);
	        	}
	        	isDownloadCancelled = true;
	        	// The code is cleared and shown blank, so the next onResume falls to the scan
	        	// prompt and resets both flags.
	        	mTestBoardQRCode = "";
	        	displayBarcode(mTestBoardQRCode); 
	        	isConfigFileDownloaded = false;
			}
		});
    	mMyProgressingDialog.show();
    	mMyProgressingDialog.showMessage(message);
    }
    
    // 解除进度条
    private void dismissProgressingDialog() {
        // Safe to call when no dialog exists; the handler calls this for every message.
        if (mMyProgressingDialog != null) {
        	mMyProgressingDialog.dismiss();
        }
        mMyProgressingDialog = null;
    }
    
    public void downloadConfigFile(){
    	// Clears any earlier cancel so that this attempt's result is not ignored.
    	isDownloadCancelled = false;
    	// 检查本地配置文件是否存在
		String tmp_file = MyFileUtility.getFullFileName(context, mLocalConfigLocation, mConfigFileName);
		// An existing local file is used unless the personal config forces a download; message 1
		// is queued and handled later on the UI thread, where it validates and shows the file.
		if(MyFileUtility.isFileExist(tmp_file) == true 
			&& mLocalUserDataService.mPersonalConfig.isFlag_download_configfile() == false){
			mHandle.sendEmptyMessage(1);
		}else{
			// 提示本地缺少文件
	        if(mLocalUserDataService.mPersonalConfig.isDebug_flag() == true){
	        	// 调试：提示联网下载配置文件
	        	showProgressingDialog(R.string.info_txt_download_config_file);
	        }else{
	        	// 系统：显示进度条
	        	showProgressingDialog(R.string.info_inprogress);
	        }
	        
	        // Downloads only when not in offline mode and a network is present; otherwise the
	        // progress dialog just shown is closed again, and the flags keep their values.
	        if(mLocalUserDataService.isoffline == false 
				&& MyHttpUtility.hasNetwork(context)){
	        	new Thread(runnableDownloadConfigFile).start();
			}else{  
				// 在离线模式，提示无网络
				Toast.makeText(context,R.string.error_no_network, Toast.LENGTH_SHORT).show();
				dismissProgressingDialog();
			}
		}
    }
    
    /**
     * Returns null, not an empty array, when the folder has no files; selectConfigFile checks for
     * that null.
     */
    private String[] getExistingConfigs(){
    	String r_configfilepath = MyFileUtility.getFilePath(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG);
    	ArrayList<String> str_files = MyFileUtility.getFileList(r_configfilepath);
    	String[] tmp_existingConfigs;
    	// The names are copied into an array because AlertDialog.Builder.setItems takes an array.
    	if(str_files.size() <= 0){
    		tmp_existingConfigs = null;
    	}else{
    		tmp_existingConfigs = new String[str_files.size()];
    		for(int i=0; i<str_files.size(); i++){
    			tmp_existingConfigs[i] = str_files.get(i);
    		}
    	}
    	return tmp_existingConfigs;
    }
    
    /**
     * The dialog lists names without their extension, while the clicked index chooses the full
     * name from mExistingConfigFiles.
     */
    public void selectConfigFile(){
		mExistingConfigFiles = getExistingConfigs();
		if(mExistingConfigFiles != null){
			String[] tmp_strings = new String[mExistingConfigFiles.length];
			for(int i=0; i<mExistingConfigFiles.length; i++){
				tmp_strings[i] = MyFileUtility.parseFileNameNoExt(mExistingConfigFiles[i]);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context); 
			builder.setTitle(R.string.info_configfile);
			//  列表点击事件需要写在 setItems 方法中
			builder.setItems(tmp_strings, new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int which) {
			    	// 点击事件:选择配置文件
			    	isConfigFileSelected = true;
			    	
			    	// isConfigFileSelected is already true here; if validation fails, the code and
			    	// file name keep their earlier values.
			    	if(validateConfigFile(mExistingConfigFiles[which]) == true){
			    		mTestBoardQRCode = MyFileUtility.parseFileNameNoExt(mExistingConfigFiles[which]);
			    		mConfigFileName = mExistingConfigFiles[which];
	                	displayBarcode(mTestBoardQRCode);
	            		displayConfigFile(mConfigFileName);
	                	displayNextMessages(true);
	            	}else{
	            		MyMessageDialog mMyMessageDialog 
	            		= new MyMessageDialog(context, R.style.style_dialog, R.string.info_warning, context.getResources().getString(R.string.info_config_file_error));
	            		mMyMessageDialog.show();
	            	}
			    }});
			// builder.show returns the dialog it creates; touching outside it closes the dialog
			// with no choice made.
			AlertDialog dlg = builder.show();
			dlg.setCanceledOnTouchOutside(true);
		}else{
			Toast.makeText(context, R.string.info_txt_no_data, Toast.LENGTH_SHORT).show();	
		}
	}
    
    /**
     * Called from onStart, so a theme change takes effect the next time the fragment starts;
     * tv_next gets the normal colour here, and onResume then corrects it through
     * displayNextMessages.
     */
    public void refreshDisplay(){
    	// text color 
    	tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	tv_212.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	tv_221.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_222.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	tv_231.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_232.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	tv_241.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_242.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	tv_251.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_252.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	tv_261.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_262.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	tv_271.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_272.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	tv_31.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_32.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_33.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_34.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_35.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	
    	// background color 
    	ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
    	ll_3.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
    	tv_41.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
    	tv_42.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
    	tv_next.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));

    	tv_41.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_42.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    	tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
    }
    
    /* check that the config file has the supported config version */
   public boolean validateConfigFile(String str_configfile){
   	String r_configfile_fullname;
   	int r_configversion;
		
		r_configfile_fullname = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG, str_configfile);
		r_configversion = TestBoard.readConfigVersion(context, r_configfile_fullname);
		// Only an exact match passes; both older and newer versions fail.
		if(r_configversion == TestBoard.CONFIG_VERSION){
			return true;
		}else{
			return false;
		} 
	}
}
