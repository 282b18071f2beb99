/*
 * Walks the user through choosing a test board configuration before testing starts, either by
 * scanning a QR code or by picking a config file already stored on the device. A scanned code is
 * mapped to a config file name, the file is downloaded over HTTP on a worker thread if needed, and
 * the result comes back through mHandle on the handler's looper. Every path then checks that the
 * file's config version matches the expected one before showing its fields and enabling Next. The
 * code, file name and two flags are saved in onPause and restored in onActivityCreated, and
 * onResume uses them to choose between showing the file, downloading it, or prompting for a scan.
 */
package com.zalrelix.function.managebox;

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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TransferConfigFileSubFragment1 extends Fragment {
	private static String TAG_ManageBoxSubFragment1 = "TransferConfigFileSubFragment1";
	private Context context;
	private LocalUserDataService mLocalUserDataService;

	// layout
	private LinearLayout ll_1, ll_2;
	private LinearLayout ll_21, ll_22, ll_23, ll_24, ll_25, ll_26, ll_27;
	private TextView tv_1, tv_212, tv_221, tv_222, tv_231, tv_232, tv_241,tv_242, tv_251, tv_252, tv_261, tv_262,tv_271, tv_272;
	private TextView tv_41, tv_42, tv_next;

	private OnClickSubFrame1NextListener mListener;
	/**
	 * The host activity must implement this: onAttach casts the activity to it, and the Next
	 * button calls OnClickSubFrame1Next.
	 */
	public interface OnClickSubFrame1NextListener {
		public void OnCancelSubFrame1();
		public void OnClickSubFrame1Next();
	}
	
	/**
	 * Set true only by the handler's success code; cleared on scan, cancel, failure or a reset in
	 * onResume, so onResume knows whether a download is still needed.
	 */
	private boolean isConfigFileDownloaded = false; 
	/**
	 * True only after a valid pick from the stored-file list; onResume then skips the barcode
	 * shape check and the download. Any scan result clears it.
	 */
	private boolean isConfigFileSelected = false; 
	
	/**
	 * Null before the first restore, "" after a scan starts, a cancel or a failed scan; onResume
	 * treats both as "nothing scanned".
	 */
	private String mTestBoardQRCode = null;
	private String mConfigFileName;
	/**
	 * Refilled on each selectConfigFile call; the list dialog indexes into it by position, so it
	 * must stay aligned with the names shown.
	 */
	String[] mExistingConfigFiles;
	
	/**
	 * Published by the worker thread so the progress dialog's cancel can disconnect it; cancel
	 * also sets it to null, which the worker's catch uses to tell a cancel from a real failure.
	 */
	private HttpURLConnection mHttpURLConnection = null;
	protected Thread mThreadSync;
	protected MyProgressingDialog mMyProgressingDialog;
	private String mURLStringConfigFileLocation = "http://configs.example/productconfig/";
	private String mLocalConfigLocation = WeCareConstants.MY_SDCARD_FILEPATH_CONFIG;
	
	/**
	 * Runs on a plain worker thread and never touches views; it reports only through mHandle, with
	 * 1 for a saved file, 0 for a non-200 status or a failed write, and -1 for an exception.
	 */
	private Runnable runnableDownloadConfigFile = new Runnable() {
		public void run() {
			Log.d(TAG_ManageBoxSubFragment1, "download file ...");
			HttpURLConnection conn = null;
			try {
				// The file name is appended to the base URL; for example a scanned code
				// "PSA-1-2-3-4" gives the name "PSA-1-2-3-4.json".
				String urlPath = mURLStringConfigFileLocation + mConfigFileName;
				URL url = new URL(urlPath);
				conn = (HttpURLConnection) url.openConnection();
				mHttpURLConnection = conn;
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.connect();
				// The stream is opened before the status check, so a 4xx or 5xx status throws here
				// and is reported through the catch as -1; the 0 branch below covers other non-200
				// statuses.
				InputStream is = conn.getInputStream();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mHandle.sendEmptyMessage(0);
				} else {
					String path = MyFileUtility.getFilePath(context,mLocalConfigLocation);
					Log.d(TAG_ManageBoxSubFragment1, "path=" + path);
					File resultFile = MyFileUtility.write2SDFromInput(path,mConfigFileName, is);
					if (resultFile != null) {
						mHandle.sendEmptyMessage(1);
					} else {
						mHandle.sendEmptyMessage(0);
					}
				}

			} catch (Exception e) {
				// After a cancel the field is null and no longer equals conn, so the error caused
				// by the forced disconnect posts nothing; conn == null means the failure came
				// before a connection object existed.
				if (conn == null || mHttpURLConnection == conn) {
					mHandle.sendEmptyMessage(-1);
				}
				e.printStackTrace();
			} finally {
				// Runs on every outcome, including after the cancel listener has already
				// disconnected the same connection.
				if (conn != null) conn.disconnect();
			}
		}

	};
	
	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that constructs the
	 * fragment. Every code first dismisses the progress dialog; -1 and any other unknown code fall
	 * to the default branch.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG_ManageBoxSubFragment1, "mHandle::Handler()");
			dismissProgressingDialog();
			switch (msg.what) {
			case 0:
				isConfigFileDownloaded = false;
				displayPrompt(R.string.info_txt_download_config_file_error);
				break;
			case 1: {
				isConfigFileDownloaded = true;
				// A file that downloaded but fails the version check still counts as downloaded,
				// yet Next stays disabled and a warning dialog is shown.
				if (validateConfigFile(mConfigFileName)) {
					displayNextMessages(true);
					displayBarcode(mTestBoardQRCode);
					displayConfigFile(mConfigFileName);
				}else{
					displayNextMessages(false);
					displayPrompt(R.string.info_scan_prompt);
					MyMessageDialog mMyMessageDialog = new MyMessageDialog(context,
							R.style.style_dialog,
							R.string.info_warning,
							context.getResources().getString(R.string.info_config_file_error));
					mMyMessageDialog.show();
				}
				break;
			}
			default:
				isConfigFileDownloaded = false;
				displayPrompt(R.string.info_txt_download_config_file_error);
				break;
			}
		};
	};
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG_ManageBoxSubFragment1, "-----onCreateView");

		View view = inflater.inflate(R.layout.transfer_configfile_subframe1,
				null);
		// Every later method uses this context, so nothing that needs it may run before
		// onCreateView.
		context = getActivity();
		mLocalUserDataService = new LocalUserDataService(context);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up through the activity, so this must wait until the fragment's layout
		// is attached, which is why it runs here rather than in onCreateView.
		setContents();
		setListeners();
		
		// These keys match the ones written in onPause. Boolean.valueOf returns false for null or
		// anything other than "true", so on a first run both flags start false.
		mTestBoardQRCode = mLocalUserDataService
				.readStringKeyFromSavedContext("ManageBoxSubFragment1_mTestBoardQRCode");
		mConfigFileName = mLocalUserDataService
				.readStringKeyFromSavedContext("ManageBoxSubFragment1_mConfigFileName");
		isConfigFileDownloaded = Boolean.valueOf(mLocalUserDataService
				.readStringKeyFromSavedContext("ManageBoxSubFragment1_isConfigFileDownloaded"));
		isConfigFileSelected = Boolean.valueOf(mLocalUserDataService
				.readStringKeyFromSavedContext("ManageBoxSubFragment1_isConfigFileSelected"));
		Log.d(TAG_ManageBoxSubFragment1,
				"-----onActivityCreated, mTestBoardQRCode=" + mTestBoardQRCode);
		Log.d(TAG_ManageBoxSubFragment1,
				"-----onActivityCreated, mConfigFileName=" + mConfigFileName);

	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG_ManageBoxSubFragment1, "-----onAttach");
		super.onAttach(activity);
		try {
			// Rethrown with a message so a host that does not implement the interface fails at
			// attach time instead of at the first Next click.
			mListener = (OnClickSubFrame1NextListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnClickSubFrame1NextListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_ManageBoxSubFragment1, "-----onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_ManageBoxSubFragment1, "-----onStart");
		// Theme colours are applied before onResume, whose displayNextMessages call then sets the
		// greyed or normal colour on Next.
		refreshDisplay();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_ManageBoxSubFragment1, "-----onResume");

		// A scan result arrives through onActivityResult before this runs, with
		// isConfigFileDownloaded false, so a fresh valid scan reaches the download branch. A null
		// or empty code, or a scanned code of the wrong shape, resets both flags and shows the
		// scan prompt.
		if ((mTestBoardQRCode != null) && (!mTestBoardQRCode.isEmpty()) 
				&& (isConfigFileSelected || isBarcodeValid(mTestBoardQRCode))) {
			// For a scanned code the name is re-derived on every resume; a picked file keeps the
			// stored name, which may not follow the barcode mapping.
			mConfigFileName = isConfigFileSelected ? mConfigFileName : getConfigFileName(mTestBoardQRCode);
			if(isConfigFileSelected){
				if (validateConfigFile(mConfigFileName)) {
					displayBarcode(mTestBoardQRCode);
					displayConfigFile(mConfigFileName);
					displayNextMessages(true);
				} else {
					displayPrompt(R.string.info_scan_prompt);
					MyMessageDialog mMyMessageDialog = new MyMessageDialog(context,
							R.style.style_dialog,
							R.string.info_warning,
							context.getResources().getString(R.string.info_config_file_error));
					mMyMessageDialog.show();
					displayNextMessages(false);
				}
			} else {
				if(isConfigFileDownloaded){
					if (validateConfigFile(mConfigFileName)) {
						displayBarcode(mTestBoardQRCode);
						displayConfigFile(mConfigFileName);
						displayNextMessages(true);
					} else {
						displayPrompt(R.string.info_scan_prompt);
						MyMessageDialog mMyMessageDialog = new MyMessageDialog(context,
								R.style.style_dialog,
								R.string.info_warning,
								context.getResources().getString(R.string.info_config_file_error));
						mMyMessageDialog.show();
						displayNextMessages(false);
					}
				} else{
					displayNextMessages(false);
					// Next stays disabled until mHandle receives code 1 and the version check
					// passes.
					downloadConfigFile();
				}
			}
		} else {
			displayPrompt(R.string.info_scan_prompt);
			isConfigFileDownloaded = false;
			isConfigFileSelected = false;
			displayNextMessages(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved on every pause, including when the scanner activity covers this fragment, so the
		// values survive recreation. Booleans are stored as "true" or "false" to match the restore
		// in onActivityCreated.
		mLocalUserDataService.updateStringKeyToSavedContext(
				"ManageBoxSubFragment1_mTestBoardQRCode", mTestBoardQRCode);
		mLocalUserDataService.updateStringKeyToSavedContext(
				"ManageBoxSubFragment1_mConfigFileName", mConfigFileName);
		mLocalUserDataService.updateStringKeyToSavedContext(
				"ManageBoxSubFragment1_isConfigFileDownloaded", String.valueOf(isConfigFileDownloaded));
		mLocalUserDataService.updateStringKeyToSavedContext(
				"ManageBoxSubFragment1_isConfigFileSelected", String.valueOf(isConfigFileSelected));
		Log.d(TAG_ManageBoxSubFragment1,"-----onPause, mTestBoardQRCode=" + mTestBoardQRCode);

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_ManageBoxSubFragment1, "-----onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG_ManageBoxSubFragment1, "-----onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_ManageBoxSubFragment1, "-----onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG_ManageBoxSubFragment1, "-----onDetach");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG_ManageBoxSubFragment1,"-----onSaveInstanceState, mTestBoardQRCode=" + mTestBoardQRCode);
	}

	public void setContents() {
		ll_1 = (LinearLayout) getActivity().findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) getActivity().findViewById(R.id.ll_2);
		ll_21 = (LinearLayout) getActivity().findViewById(R.id.ll_21);
		ll_22 = (LinearLayout) getActivity().findViewById(R.id.ll_22);
		ll_23 = (LinearLayout) getActivity().findViewById(R.id.ll_23);
		ll_24 = (LinearLayout) getActivity().findViewById(R.id.ll_24);
		ll_25 = (LinearLayout) getActivity().findViewById(R.id.ll_25);
		ll_26 = (LinearLayout) getActivity().findViewById(R.id.ll_26);
		ll_27 = (LinearLayout) getActivity().findViewById(R.id.ll_27);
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
		tv_41 = (TextView) getActivity().findViewById(R.id.tv_41);
		tv_42 = (TextView) getActivity().findViewById(R.id.tv_42);
		tv_next = (TextView) getActivity().findViewById(R.id.tv_next);
		Log.d(TAG_ManageBoxSubFragment1, "-----setContents");
	}

	public void setListeners() {
		// The first button lists stored config files, the second opens the QR scanner, and Next
		// records a start time before handing control to the host.
		tv_41.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectConfigFile();
			}
		});
		
		tv_42.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_ManageBoxSubFragment1, "-----tv_42:onClick");
				mTestBoardQRCode = "";
				Intent openCameraIntent = new Intent(context,QRCodeCaptureActivity.class);
				// Request code 0 is not checked in onActivityResult, so any result delivered to
				// this fragment is treated as a scan.
				startActivityForResult(openCameraIntent, 0);
			}
		});
		
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_ManageBoxSubFragment1, "-----tv_next:onClick");
				// Records the current time under "Start" in the "TestingResult" preference before
				// the host moves to the next step.
				mLocalUserDataService.writeStringKeyToSharePreference("TestingResult", "Start", MyTimeUtility.getCurrentTime());
				mListener.OnClickSubFrame1Next();
							
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG_ManageBoxSubFragment1, "-----onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Any scan result, successful or not, returns onResume to the barcode path instead of the
		// picked-file path.
		isConfigFileSelected = false;
		if (resultCode == Activity.RESULT_OK) {
			// The scanner returns the decoded text in the "result" extra. A new name is derived
			// and the downloaded flag is cleared, so onResume checks for or downloads the file
			// again.
			mTestBoardQRCode = data.getExtras().getString("result");
			mConfigFileName = getConfigFileName(mTestBoardQRCode);
			isConfigFileDownloaded = false;
			Log.d(TAG_ManageBoxSubFragment1, "-----onActivityResult:scanResult"
					+ mTestBoardQRCode);
		} else {
			// A cancelled or failed scan falls back to the default PSA code and file when the
			// debug flag is set; otherwise both values become empty and onResume shows the scan
			// prompt.
			if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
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
	 * Rejects slashes and backslashes, since the code becomes part of a file name and a URL, and
	 * requires exactly five dash-separated parts. "PSA-1-2-3-4" passes; "A-B" has 2 parts and
	 * fails. split drops trailing empty strings, so "A-B-C-D-" gives 4 parts and fails. A null
	 * argument would throw; onResume checks for null first.
	 */
	private boolean isBarcodeValid(String result){
		boolean isValid = false;
		if(!result.isEmpty() && result.indexOf('/') < 0 && result.indexOf('\\') < 0){
			String[] r_str = result.split("-");
			if(r_str.length == 5){
				isValid = true;
			}
		}
		return isValid;
	}
	
	/**
	 * "LH" is tested first, so any code starting with LH gets the default LH file. A code starting
	 * with "PSA" names its own file, for example "PSA-1-2-3-4" gives "PSA-1-2-3-4.json". Any other
	 * code gets the default PSA file.
	 */
	private String getConfigFileName(String str_QRCode){
		String str_configfilename = str_QRCode.startsWith("LH") 
				? WeCareConstants.WECARE_DEFAULT_LH_CONFIG_FILENAME
				: str_QRCode.startsWith("PSA")
					? (str_QRCode + ".json")
					: WeCareConstants.WECARE_DEFAULT_PSA_CONFIG_FILENAME;
		return str_configfilename;
	}
	
	/**
	 * Shares its row with displayBarcode: a prompt is a string resource in normal 18-size text, a
	 * barcode is plain text in bold 16. Both hide the six detail rows.
	 */
	public void displayPrompt(int prompt_id) {
		ll_21.setVisibility(View.VISIBLE);
		tv_212.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		tv_212.setTextSize(18);
		tv_212.setText(prompt_id);
		ll_22.setVisibility(View.INVISIBLE);
		ll_23.setVisibility(View.INVISIBLE);
		ll_24.setVisibility(View.INVISIBLE);
		ll_25.setVisibility(View.INVISIBLE);
		ll_26.setVisibility(View.INVISIBLE);
		ll_27.setVisibility(View.INVISIBLE);
	}

	public void displayBarcode(String barcode) {
		ll_21.setVisibility(View.VISIBLE);
		tv_212.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv_212.setTextSize(16);
		tv_212.setText(barcode);
		ll_22.setVisibility(View.INVISIBLE);
		ll_23.setVisibility(View.INVISIBLE);
		ll_24.setVisibility(View.INVISIBLE);
		ll_25.setVisibility(View.INVISIBLE);
		ll_26.setVisibility(View.INVISIBLE);
		ll_27.setVisibility(View.INVISIBLE);
	}

	/**
	 * Parses the file again into a new TestBoard instead of reusing the one from validation. A
	 * read failure replaces the barcode with an error prompt. The timer is shown with an "s"
	 * suffix, so 15 becomes "15s".
	 */
	public void displayConfigFile(String str_configfile) {
		TestBoard mTestBoard = new TestBoard();
		String  str_configfilename = MyFileUtility.getFullFileName(context,
				WeCareConstants.MY_SDCARD_FILEPATH_CONFIG,
				str_configfile);
		if (!mTestBoard.readConfigFile(str_configfilename)) {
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
			tv_242.setText(String.valueOf(mTestBoard.testTimer) + "s");
			tv_252.setText(mTestBoard.testCode);
			tv_262.setText(mTestBoard.testLot);
			tv_272.setText(mTestBoard.expirationDate);
		}
	}
		
	/**
	 * Both the enabled state and the colour change, so the button looks disabled when it cannot be
	 * clicked.
	 */
	public void displayNextMessages(boolean flag) {
		tv_next.setEnabled(flag);
		if(flag){
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		} else{
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		}
	}
	
	/**
	 * Cancelling disconnects and nulls the live connection, which keeps the worker from posting an
	 * error. It also blanks the code row and clears the downloaded flag, so the next onResume
	 * shows the scan prompt.
	 */
	private void showProgressingDialog(int message) {
		mMyProgressingDialog = new MyProgressingDialog(context);
		mMyProgressingDialog.setCancelable(true);
		mMyProgressingDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mHttpURLConnection != null) {
							mHttpURLConnection.disconnect();
							mHttpURLConnection = null;
						}
						if (runnableDownloadConfigFile != null) {
							mHandle.removeCallbacks(runnableDownloadConfigFile);
						}
						mTestBoardQRCode = "";
						displayBarcode(mTestBoardQRCode);
						isConfigFileDownloaded = false;	
					}

				});
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(message);
	}

	/**
	 * Can be called when no dialog is showing; both the offline path and every handler message
	 * rely on this.
	 */
	private void dismissProgressingDialog() {
		if (mMyProgressingDialog != null) {
			mMyProgressingDialog.dismiss();
		}
		mMyProgressingDialog = null;
	}
	
	/**
	 * Downloads only when the local file is missing or the personal config forces a re-download.
	 * Otherwise it posts code 1, so an existing file goes through the same validate-and-display
	 * path in mHandle.
	 */
	public void downloadConfigFile() {
		String tmp_file = MyFileUtility.getFullFileName(context,
				mLocalConfigLocation, mConfigFileName);
		if ((!MyFileUtility.isFileExist(tmp_file)) || 
				(mLocalUserDataService.mPersonalConfig.isFlag_download_configfile())) {
			// not exist or not newest version then download
			if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
				showProgressingDialog(R.string.info_txt_download_config_file);
			} else{
				showProgressingDialog(R.string.info_inprogress);
			}
			// The dialog opens before this check and is closed again when offline; no message is
			// posted, so the downloaded flag stays false and Next stays disabled.
			if (mLocalUserDataService.isoffline || (!MyHttpUtility.hasNetwork(context))) {
				Toast.makeText(context,R.string.error_no_network,Toast.LENGTH_SHORT).show();
				dismissProgressingDialog();
			} else {
				new Thread(runnableDownloadConfigFile).start();
			}
		}else{
			dismissProgressingDialog();
			mHandle.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Returns null rather than an empty array when the directory lists no files; selectConfigFile
	 * checks for that null.
	 */
	private String[] getExistingConfigs (){
		String []tmp_existingConfigs;
		String tmp_filepath;
		
		tmp_filepath = MyFileUtility.getFilePath(context,WeCareConstants.MY_SDCARD_FILEPATH_CONFIG);
		ArrayList<String> str_files = MyFileUtility.getFileList(tmp_filepath);
		if(str_files.size() <= 0){
			tmp_existingConfigs = null;
		}else{
			tmp_existingConfigs = new String[str_files.size()];

			for (int i = 0; i < str_files.size(); i++) {
				tmp_existingConfigs[i] = str_files.get(i);
			}
		}
		return tmp_existingConfigs;
	}
	
	/**
	 * Names are shown without their extension but picked by index from mExistingConfigFiles. A
	 * valid pick sets the selected flag and uses the bare name as the displayed code; an invalid
	 * pick shows a warning and leaves the current state unchanged.
	 */
	public void selectConfigFile() {
		String []r_strings;
		mExistingConfigFiles = getExistingConfigs();
		if(mExistingConfigFiles != null){
			String [] tmp_strings = new String[mExistingConfigFiles.length];
			for(int i = 0; i < mExistingConfigFiles.length; i++){
				tmp_strings[i] = MyFileUtility.parseFileNameNoExt(mExistingConfigFiles[i]);
			}
	
			r_strings = tmp_strings;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.info_configfile);
			builder.setItems(r_strings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					if (validateConfigFile(mExistingConfigFiles[which])) {
						isConfigFileSelected = true;
						mTestBoardQRCode = MyFileUtility.parseFileNameNoExt(mExistingConfigFiles[which]);
						mConfigFileName = mExistingConfigFiles[which];
						displayBarcode(mTestBoardQRCode);
						displayConfigFile(mConfigFileName);
						displayNextMessages(true);
					}else{
						MyMessageDialog mMyMessageDialog = new MyMessageDialog(context,
								R.style.style_dialog,
								R.string.info_warning,
								context.getResources().getString(R.string.info_config_file_error));
						mMyMessageDialog.show();
					}
				}
			});
			builder.show().setCanceledOnTouchOutside(true);
		}else{
			Toast.makeText(context, R.string.info_txt_no_data, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets Next to the normal colour even when it is disabled; callers rely on a later
	 * displayNextMessages call to restore the right colour.
	 */
	public void refreshDisplay() {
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
		ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_41.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_42.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_next.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_41.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_42.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}
	
	/**
	 * A file is valid only if it can be read and its mConfigVersion equals WECARE_CONFIG_VERSION;
	 * an unreadable file or any other version returns false. Every path that enables Next checks
	 * this first.
	 */
	public boolean validateConfigFile(String str_configfile) {
		boolean r_isconfigvalid = true;
		TestBoard r_testboard = new TestBoard();
		String  str_configfilename = MyFileUtility.getFullFileName(context,
				WeCareConstants.MY_SDCARD_FILEPATH_CONFIG,
				str_configfile);
		if (!r_testboard.readConfigFile(str_configfilename)) {
			r_isconfigvalid = false;
		}else{
			if(r_testboard.mConfigVersion == WeCareConstants.WECARE_CONFIG_VERSION){
				r_isconfigvalid = true;
			}else{
				r_isconfigvalid = false;
			}
		}
		return r_isconfigvalid;
	}
}
