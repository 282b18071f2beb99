/*
 * Runs one automated test-image step inside a fragment: it switches the phone's Wi-Fi to the SSID
 * held in mWeCareBoxSSID, downloads each file in mImageFileNames in turn, runs line detection on
 * them, saves a JSON result file and can send a summary over HTTP before switching the network
 * back. Control moves as a chain of short worker threads; each one sleeps or does blocking I/O and
 * then posts a code to a Handler, which updates the tv_4 log and starts the next step. The order
 * is disable Wi-Fi, enable Wi-Fi, connect, poll the connection, download, detect, send, restore.
 * Counters held in fields bound each retry loop, and mNeedDownloadTestImage tells the shared
 * connection handler whether it is on the download pass or on the pass that reconnects to the
 * Wi-Fi saved at start. The hosting activity must implement OnClickSubFrame3NextListener, which is
 * told when the step finishes or is cancelled.
 */
package com.zalrelix.function.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.testboard.LineDetectProvider;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.testboard._TestResult;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyCodeDef;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyMathUtility;
import com.zalrelix.common.util.MyNetworkUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.util.MyWifiUtility;
import com.zalrelix.common.widgets.VerticalScrollTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSubFragment3
        extends Fragment {

	public static final int TAG_TestSubFragment3_GOHOME = 0;
	public static final int TAG_TestSubFragment3_NEXT = 1;

	/**
	 * Message codes shared by the polling runnables and their handlers: DO_NOTHING (0) means the
	 * awaited state was reached and WAIT4THREAD (1) means poll again. restoreNetworkConnection
	 * also returns 0 or 1, and callers compare its result with DO_NOTHING to learn that no delayed
	 * reconnection was started.
	 */
	private static final int TAG_TestSubFragment3_DO_NOTHING = 0;
	private static final int TAG_TestSubFragment3_WAIT4THREAD = 1;

	/**
	 * Negative results of startThreadConnect2SSID. A result of 0 from that method means a
	 * connection poll or an SSID refresh is under way, and a handler will continue the chain.
	 */
	private static final int TAG_TestSubFragment3_WIFI_DISABLED = -1;
	private static final int TAG_TestSubFragment3_EXCEED_MAX_COUNT_CONNECTING_WIFI = -2;
	private static final int TAG_TestSubFragment3_CONNECT_WIFI_FAILURE = -3;
	private static final int TAG_TestSubFragment3_EXCEED_MAX_COUNT_REFRESH_WIFI = -4;

	/**
	 * Retry limits. Each Wi-Fi refresh and each connection poll sleeps about one second, so 40
	 * gives roughly 40 seconds for an SSID to appear and about 41 seconds for a connection (the
	 * first poll plus 40 repeats). A connect request may fail 6 times, and the result is sent at
	 * most 3 times.
	 */
	public static final int MAX_COUNT_REFRESH_WIFI = 40;
	public static final int MAX_COUNT_CONNECTING_WIFI = 6;
	public static final int MAX_COUNT_CHECKING_WIFI_CONNECTION = 40;
    public static final int MAX_COUNT_SENDING_RESULT_2_WECAREBOX = 3;

	private static String TAG_TestSubFragment3 = "TestSubFragment3";

	/**
	 * Hosting activity, bound in onAttach. It is told when the step finishes and when the SSID
	 * dialog is cancelled.
	 */
	private OnClickSubFrame3NextListener mListener;
	private Context context;

	private LocalUserDataService mLocalUserDataService = null;

	/**
	 * tv_4 is the scrolling log that every step appends to, and iv_31 shows the first test image
	 * after processing. tv_51 opens the message dialog for R.string.info_txt_stop_test and tv_52
	 * calls OnClickSubFrame3Next.
	 */
	private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_5;
	private TextView tv_1, tv_21, tv_22, tv_51, tv_52;
	private VerticalScrollTextView tv_4;
	private ImageView iv_31;

	/**
	 * Target SSID. The value "direct" means no Wi-Fi switch: images are fetched over whatever
	 * connection is active. During the restore pass mHandlerDelay overwrites it with mSavedSSID.
	 */
	private String mWeCareBoxSSID;

	/**
	 * Base download location. setURLstrings, onActivityCreated and enterSSID replace it depending
	 * on mWeCareBoxSSID.
	 */
	private String mURLImageFileLocation = "http://testbox.example/test/";
	private String mLocalImageLocation = WeCareConstants.MY_SDCARD_FILEPATH_IMAGE;
	/**
	 * Config file name stored by an earlier fragment under the key read in onActivityCreated.
	 * detectLine resolves it inside the config directory.
	 */
	private String mConfigFileName;
	/**
	 * mImageFileNames lists the images to download and save. mImageFileIndex walks through them
	 * one download at a time and is reset to 0 after the last one, so a later run starts from the
	 * first file again.
	 */
	private String[] mImageFileNames = null;
	private int mImageFileIndex = 0;
	/**
	 * Mutable copy of the first test image. drawCheckAreas draws on it, and onDestroy recycles it.
	 */
	private Bitmap mBitmap_original;
	/**
	 * Summary text written by write2TestResult and embedded in getResultURLString. It stays empty
	 * until a detection reaches the result-writing branch.
	 */
	private String mResultString = "";
	/**
	 * mTestBoard holds the averaged result that drawCheckAreas and write2TestResult read.
	 * mTestBoards keeps the per-image boards built by detectLine.
	 */
	private TestBoard mTestBoard;
	private TestBoard[] mTestBoards = null;

	public boolean isBackpressEnabled = false;
	/**
	 * Records whether mobile data was on at start, so the restore path can switch it back on after
	 * it was turned off for the Wi-Fi work.
	 */
	private boolean isMobileDataEnabled = false;

	/**
	 * Connection type at start, as returned by MyNetworkUtility.getConnectedType. startLogging
	 * also handles -1.
	 */
	private int mNetworkConnectionType;

	/**
	 * Wi-Fi state snapshot taken at start. restoreNetworkConnection uses both flags, together with
	 * mSavedSSID, to decide whether there is an earlier connection to return to.
	 */
	private boolean isWifiEnabled = true;
	private boolean isWifiConnected = true;

	/**
	 * SSID connected at start. It is compared against mWeCareBoxSSID in both bare and
	 * double-quoted form, and the restore pass reconnects to it.
	 */
	private String mSavedSSID;
	private MyWifiUtility mWifiAdmin;

	/**
	 * True while the current Wi-Fi connection is meant for downloading. False on the restore pass:
	 * there a confirmed connection ends the step instead, and restoreNetworkConnection no longer
	 * schedules another reconnect.
	 */
	private boolean mNeedDownloadTestImage;

	/**
	 * Connection in use by whichever download or send worker ran last. The progress dialog's
	 * cancel listener disconnects it from the UI thread to abort a transfer.
	 */
	private HttpURLConnection mHttpURLConnection = null;

	/**
	 * Retry counters for the refresh, connect, connection-poll and delay loops. mCountRefreshWifi
	 * is reset only in onActivityCreated, mCountConnectingWifi when Wi-Fi is found enabled,
	 * mCountCheckWifiConnection before each connection poll chain, and mCountWaiting in
	 * startThreadDelay.
	 */
	private int mCountRefreshWifi = 0;
	private int mCountConnectingWifi = 0;
	private int mCountCheckWifiConnection = 0;
    private int mCountWaiting = 0;
    /**
     * Date and time taken in write2TestResult. getResultURLString reads them, so they stay 0 until
     * a result has been written.
     */
    public int yyyy, mm, dd, hh, minute, timeperiod;
    /**
     * Number of the next send attempt, starting at 1. The success path pushes it past the limit so
     * that the next startThreadSendResult2WeCareBox call ends the loop.
     */
    private int mCountSending2WeCareBox = 1;

    /**
     * Created in initHandlers on the main looper, so it must exist before any result is sent. The
     * cancel listener and removeThreads check it for null.
     */
    private Handler mHandlerSendResult2WeCareBox;

	/**
	 * Reused while non-null. dismissProgressingDialog clears it, so the next show builds a fresh
	 * dialog.
	 */
	protected MyProgressingDialog mMyProgressingDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent. setContents later finds these views through the activity, so
		// they are reachable only after this view is attached.
		View view = inflater.inflate(R.layout.test_subframe3, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The context must be set before setContents, which reads colours from it.
		// mLocalUserDataService must exist before setContents checks the debug flag.
		this.context = getActivity();

		mLocalUserDataService = new LocalUserDataService(context);

		setContents();
		setListeners();

		mTestBoard = new TestBoard();

		// The config file name and the image list both come from stored user data. The image list
		// is read again in enterSSID after the user edits it.
		mConfigFileName = mLocalUserDataService.readStringKeyFromSavedContext("TestSubFragment1_mConfigFileName");

		mImageFileNames = mLocalUserDataService.mPersonalConfig.getTest_image_filenames();

		mBitmap_original = null;

		// Mobile data is switched off when the active connection is Wi-Fi. Its earlier state is
		// kept in isMobileDataEnabled so that restoreNetworkConnection or the connection handler
		// can turn it back on.
		isMobileDataEnabled = MyNetworkUtility.getMobileDataStatus(context, "getMobileDataEnabled");

		mNetworkConnectionType = MyNetworkUtility.getConnectedType(context);
		switch (mNetworkConnectionType) {
		case ConnectivityManager.TYPE_WIFI:
			if (isMobileDataEnabled)
				MyNetworkUtility.setMobileDataStatus(context, false);
			break;
		}

		// Wi-Fi state and SSID are captured once here as the baseline that
		// restoreNetworkConnection later returns to.
		mWifiAdmin = new MyWifiUtility(context);
		mWifiAdmin.refresh();

		isWifiEnabled = mWifiAdmin.getWifiManager().isWifiEnabled();
		isWifiConnected = mWifiAdmin.isWifiConnected();

		mSavedSSID = mWifiAdmin.getSSID();

		mWeCareBoxSSID = mLocalUserDataService.mPersonalConfig.ssid_wecare_box;

		// Same mapping as setURLstrings. The fixed snapshot SSID selects an address whose response
		// is a single image regardless of file name. Any other SSID uses the base address with
		// each file name appended, as runnableDownloadTestImage shows.
		if (mWeCareBoxSSID.equals("WeCare.me")) {
			mURLImageFileLocation = "http://192.168.1.1:8080/?action=snapshot&format=bmp&size=640x480&color=rgb";
			mLocalImageLocation = WeCareConstants.MY_SDCARD_FILEPATH_IMAGE;
		}
		else {
			mURLImageFileLocation = "http://testbox.example/test/";
			mLocalImageLocation = WeCareConstants.MY_SDCARD_FILEPATH_IMAGE;
		}

		// The old result file is removed before any work, so a run that fails before
		// write2TestResult leaves no earlier result behind.
		deleteResultFile();

		// Must run before a result can be sent, because startThreadSendResult2WeCareBox relies on
		// the handler created here.
		initHandlers();

		mNeedDownloadTestImage = false;
		mCountRefreshWifi = 0;

		// Outside debug mode the step starts at once behind a progress dialog. In debug mode
		// enterSSID first asks for the SSID and file settings, and its confirm button starts the
		// same chain.
		if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {

			mNeedDownloadTestImage = true;

			startLogging();

			showProgressingDialog2(context.getResources().getString(R.string.info_inprogress));

			// If the phone is already on the target SSID (bare or quoted), or is told to use the
			// current connection, the download starts at once. Otherwise Wi-Fi is cycled: a
			// disabled radio is enabled, while an enabled one is first disabled and then
			// re-enabled by the disable handler. The connect step follows the enable.
			if (mSavedSSID.equals(mWeCareBoxSSID)
					|| mSavedSSID.equals("\"" + mWeCareBoxSSID + "\"")
					|| mWeCareBoxSSID.equals("direct")) {
				tv_4.append("Direct download test images ...");
				tv_4.updateUI();
				startThreadDownloadTestImage();
			}
			else {
				if (!isWifiEnabled) {
					startThreadEnableWifi();
				}
				else {
					startThreadDisableWifi();
				}
			}
		}
		else {
			enterSSID();
		}
	}

	@Override
	public void onStart() {

		super.onStart();
		Log.d(TAG_TestSubFragment3, "-----onStart");

		// Theme colours are re-applied on every start, over the initial colours set in
		// setContents.
		refreshDisplay();
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.d(TAG_TestSubFragment3, "-----onResume");
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// The host must implement the listener. Any other activity fails here with a
		// ClassCastException that names it.
		try {
			mListener = (OnClickSubFrame3NextListener) activity;
		}
		catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnClickSubFrame3NextListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG_TestSubFragment3, "-----onCreate");
	}

	@Override
	public void onPause() {

		super.onPause();
		Log.d(TAG_TestSubFragment3, "---onPause");
	}

	@Override
	public void onStop() {

		super.onStop();
		Log.d(TAG_TestSubFragment3, "---onStop");
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		Log.d(TAG_TestSubFragment3, "-----onDestroyView");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d(TAG_TestSubFragment3, "-----onDestroy");
		// Releases the pixel memory of the drawn copy, the only bitmap this class keeps in a
		// field.
		if (mBitmap_original != null)
			mBitmap_original.recycle();
	}

	@Override
	public void onDetach() {

		super.onDetach();
		Log.d(TAG_TestSubFragment3, "-----onDetach");
	}

	public void setContents() {

		// Views are looked up in the activity's hierarchy, so this needs the fragment's view
		// attached, which is the case by onActivityCreated.
		ll_1 = (LinearLayout) getActivity().findViewById(R.id.ll_1);
		tv_1 = (TextView) getActivity().findViewById(R.id.tv_1);
		tv_1.setTextColor(context.getResources().getColor(R.color.white));

		ll_2 = (LinearLayout) getActivity().findViewById(R.id.ll_2);
		tv_21 = (TextView) getActivity().findViewById(R.id.tv_21);
		tv_22 = (TextView) getActivity().findViewById(R.id.tv_22);
		tv_21.setTextColor(context.getResources().getColor(R.color.white));
		tv_22.setTextColor(context.getResources().getColor(R.color.white));

		ll_3 = (LinearLayout) getActivity().findViewById(R.id.ll_3);
		iv_31 = (ImageView) getActivity().findViewById(R.id.iv_31);

		ll_4 = (LinearLayout) getActivity().findViewById(R.id.ll_4);
		tv_4 = (VerticalScrollTextView) getActivity().findViewById(R.id.tv_4);
		tv_4.setScrollEnable(true);

		ll_5 = (LinearLayout) getActivity().findViewById(R.id.ll_5);
		tv_51 = (TextView) getActivity().findViewById(R.id.tv_51);
		tv_52 = (TextView) getActivity().findViewById(R.id.tv_52);

		// Outside debug mode only the log pane keeps its space (INVISIBLE), and the image and
		// button panes are hidden. Debug mode shows them but disables the buttons until a run ends
		// and displayNextMessages(true) is called. ll_2 stays hidden either way.
		if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
			ll_4.setVisibility(View.INVISIBLE);
			ll_5.setVisibility(View.GONE);
		}
		else {
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.VISIBLE);
			ll_4.setVisibility(View.VISIBLE);
			ll_5.setVisibility(View.VISIBLE);

			displayNextMessages(false);
		}
	}

	public void setListeners() {

		// Goes through showMessageDialog, so the debug flag and a pending mFlag_RemoveThreads
		// decide whether a dialog appears.
		tv_51.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d(TAG_TestSubFragment3, "-----tv_51");

				showMessageDialog(R.string.info_txt_stop_test, true);
			}
		});

		tv_52.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d(TAG_TestSubFragment3, "-----tv_52");

				// Moves on without waiting for the chain. In debug mode this button stays disabled
				// until displayNextMessages(true) runs.
				mListener.OnClickSubFrame3Next();
			}
		});
	}

	/**
	 * Public hook that appends a final line and hands the log to tv_4, which writes it under the
	 * fixed name given here. Does nothing while tv_4 is still null.
	 */
	public void write2LogFile() {

		if (tv_4 != null) {
			tv_4.append("Writing to log file.");
			tv_4.updateUI();
			tv_4.invalidate();
			tv_4.write2LogFile("TestSubFragment3.log");
		}
	}

	/**
	 * Keeps the SSID and the download address in step. The local image path is the same in both
	 * branches.
	 */
	protected void setURLstrings(String ssid) {

		mWeCareBoxSSID = ssid;

		if (ssid.equals("WeCare.me")) {
			mURLImageFileLocation = "http://192.168.1.1:8080/?action=snapshot&format=bmp&size=640x480&color=rgb";
			mLocalImageLocation = WeCareConstants.MY_SDCARD_FILEPATH_IMAGE;
		}
		else {
			mURLImageFileLocation = "http://testbox.example/test/";
			mLocalImageLocation = WeCareConstants.MY_SDCARD_FILEPATH_IMAGE;
		}
	}

	/**
	 * Callbacks to the host: OnClickSubFrame3Next when the step is done or the user skips ahead,
	 * and OnCancelSubFrame3 when the SSID dialog is cancelled.
	 */
	public interface OnClickSubFrame3NextListener {

		public void OnClickSubFrame3Next();

		public void OnCancelSubFrame3();
	}

	/**
	 * Shows or re-shows the shared progress dialog. Cancelling it stops the chain: the live HTTP
	 * connection is disconnected, which makes its worker fail and post an error code, and the
	 * handler callbacks are removed before a toast reports the cancel.
	 */
	private void showProgressingDialog2(String message) {

		if (mMyProgressingDialog == null) {
			mMyProgressingDialog = new MyProgressingDialog(context);
		}
		mMyProgressingDialog.setCancelable(true);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mHttpURLConnection != null) {
					mHttpURLConnection.disconnect();
					mHttpURLConnection = null;
				}

				// removeCallbacks drops only runnables still queued on these handlers. A worker
				// thread that is already running finishes and posts its message as usual.
				if (mHandlerCheckWifiDisableStatus != null)
					mHandlerCheckWifiDisableStatus.removeCallbacks(runnableCheckWifiDisableStatus);
				if (mHandlerCheckWifiEnableStatus != null)
					mHandlerCheckWifiEnableStatus.removeCallbacks(runnableCheckWifiEnableStatus);
				if (mHandleCheckWifiConnection != null)
					mHandleCheckWifiConnection.removeCallbacks(runnableCheckWifiConnection);
				if (mHandlerRefreshWifi != null)
					mHandlerRefreshWifi.removeCallbacks(runnableRefreshWifi);
				if (mHandlerDownloadTestImage != null)
					mHandlerDownloadTestImage.removeCallbacks(runnableDownloadTestImage);
				if (mHandlerDelay != null)
					mHandlerDelay.removeCallbacks(runnableDelay);
                if (mHandlerSendResult2WeCareBox != null)
                    mHandlerSendResult2WeCareBox.removeCallbacks(runnableSendResult2WeCareBox);

				Toast.makeText(context,
						getString(R.string.info_cancel),
						Toast.LENGTH_LONG).show();
			}
		});

		// 需要先顯示視窗，再顯示訊息
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(message);
	}

	/**
	 * Clears the field so showProgressingDialog2 builds a new dialog next time.
	 */
	private void dismissProgressingDialog() {

		if (mMyProgressingDialog != null) {
			mMyProgressingDialog.dismiss();
			mMyProgressingDialog = null;
		}
	}

	/**
	 * Ends the network side of the step and reports whether more work is pending. With "direct",
	 * only mobile data is restored. If a download pass started from an enabled, connected Wi-Fi
	 * with a known SSID, a 3-second wait begins that leads to reconnecting to mSavedSSID. In that
	 * case the method returns 1, so callers hold back their final dialog or next step, and
	 * mHandleCheckWifiConnection finishes later. Otherwise it returns 0.
	 */
	public int restoreNetworkConnection() {

		int r_response = 0;

		if (mWeCareBoxSSID.equals("direct")) {
			tv_4.append("Used wireless connection");
			tv_4.updateUI();
			if (isMobileDataEnabled)
				MyNetworkUtility.setMobileDataStatus(context, true);
		}
		else if (mNeedDownloadTestImage && isWifiEnabled && isWifiConnected && (mSavedSSID != null) && !mSavedSSID.equals("NULL")) {
			startThreadDelay(3);
			r_response = 1;
		}
		else {
			// No earlier Wi-Fi connection exists to return to, or returning to it failed. Wi-Fi is switched off, and mobile
			// data is turned on again if it was on at start.
			tv_4.append("no wifi connection before");
			tv_4.updateUI();
			tv_4.append("Disabling Wifi");
			tv_4.updateUI();
			mWifiAdmin.disableWifi();

			if (isMobileDataEnabled) {
				tv_4.append("enabling MOBILE_DATA");
				tv_4.updateUI();
				MyNetworkUtility.setMobileDataStatus(context, true);
			}
		}

		return r_response;
	}

	/**
	 * Debug entry point. The dialog is pre-filled with the current SSID, image count and file
	 * name. Confirming saves them to the user config and starts the same chain as the non-debug
	 * path, but without the progress dialog.
	 */
	public void enterSSID() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_ssid, null);
		final EditText et_1 = (EditText) layout.findViewById(R.id.et_1);
		final EditText et_2 = (EditText) layout.findViewById(R.id.et_2);
		final EditText et_3 = (EditText) layout.findViewById(R.id.et_3);

		builder.setTitle("SSID (tesitng only)");
		builder.setView(layout);

		et_1.setText(mWeCareBoxSSID);
		et_2.setText(String.valueOf(mLocalUserDataService.mPersonalConfig.test_image_file_count));
		et_3.setText(mLocalUserDataService.mPersonalConfig.test_image_filename);

		builder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				// An empty SSID means "direct", so images come over the current connection.
				mWeCareBoxSSID = et_1.getText().toString();
				if (mWeCareBoxSSID.isEmpty())
					mWeCareBoxSSID = "direct";

				if (mWeCareBoxSSID.equals("WeCare.me")) {
					mURLImageFileLocation = "http://192.168.1.1:8080/?action=snapshot&format=bmp&size=640x480&color=rgb";
					mLocalImageLocation = WeCareConstants.MY_SDCARD_FILEPATH_IMAGE;
				}
				else {
					mURLImageFileLocation = "http://testbox.example/test/";
					mLocalImageLocation = WeCareConstants.MY_SDCARD_FILEPATH_IMAGE;
				}

				// A count field that does not hold an integer keeps the saved count.
				int tmp_count = mLocalUserDataService.mPersonalConfig.test_image_file_count;
				try {
					tmp_count = Integer.valueOf(et_2.getText().toString());
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				mLocalUserDataService.mPersonalConfig.test_image_file_count = tmp_count;
				mLocalUserDataService.mPersonalConfig.test_image_filename = et_3.getText().toString();
				// The edited count and name are stored before the file list is read back, so
				// mImageFileNames follows the new values.
				mLocalUserDataService.updateDB();

				mImageFileNames = mLocalUserDataService.mPersonalConfig.getTest_image_filenames();

				startLogging();

				mNeedDownloadTestImage = true;

				// Same decision as in onActivityCreated: download at once, or cycle Wi-Fi first.
				if (mWeCareBoxSSID.equals("direct")
						|| mSavedSSID.equals(mWeCareBoxSSID)
						|| mSavedSSID.equals("\"" + mWeCareBoxSSID + "\"")) {
					startThreadDownloadTestImage();
				}
				else {
					if (!isWifiEnabled) {
						tv_4.append("Current wifi was disabled");
						tv_4.updateUI();
						startThreadEnableWifi();
					}
					else {
						startThreadDisableWifi();
					}
				}
			}
		});

		builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				mListener.OnCancelSubFrame3();
			}
		});

		builder.show();
	}

	/**
	 * Requests the radio off and starts the one-second polling loop of
	 * runnableCheckWifiDisableStatus. Its handler enables Wi-Fi once the state reads
	 * WIFI_STATE_DISABLED.
	 */
	public void startThreadDisableWifi() {

		tv_4.append("Disabling Wifi ");
		tv_4.updateUI();
		mWifiAdmin.disableWifi();
		new Thread(runnableCheckWifiDisableStatus).start();
	}

	/**
	 * Requests the radio on and starts runnableCheckWifiEnableStatus. Its handler starts the
	 * connect step once the state reads WIFI_STATE_ENABLED.
	 */
	public void startThreadEnableWifi() {

		tv_4.append("Enabling Wifi ");
		tv_4.updateUI();
		mWifiAdmin.enableWifi();
		new Thread(runnableCheckWifiEnableStatus).start();
	}

	/**
	 * Makes one connect attempt and returns a code for the calling handler. It returns 0 when a
	 * connection poll or an SSID refresh has been started, and a negative TAG code when this
	 * attempt failed or a limit was hit. It is called again from mHandlerRefreshWifi after each
	 * refresh, and from case 2 of mHandlerCheckWifiEnableStatus after each failed connect request.
	 */
	public int startThreadConnect2SSID(String ssid) {

		int r_response = 0;

		if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {

			mWifiAdmin.refresh();

			// A missing saved configuration is created only for the fixed snapshot SSID. Any other
			// SSID must already be configured, or the refresh loop runs until it gives up.
			WifiConfiguration tmp_wificonfig = mWifiAdmin.getWifiConfigurationBySSID(ssid);
			if (tmp_wificonfig == null) {
				if (ssid.equals("WeCare.me")) {
					tmp_wificonfig = mWifiAdmin.createWeCareSSID();
					tv_4.append("Created WeCare SSID =" + ssid);
					tv_4.updateUI();
				}
			}

			if (tmp_wificonfig != null) {

				// mCountConnectingWifi counts failed requests. After failures 0 through 5 it
				// reaches 6, and the seventh call returns EXCEED_MAX_COUNT_CONNECTING_WIFI without
				// trying.
				if (mCountConnectingWifi < MAX_COUNT_CONNECTING_WIFI) {

					tv_4.append("Connecting Wifi (" + ssid + ")");
					tv_4.updateUI();

					if (mWifiAdmin.connectWifiByConfig(tmp_wificonfig)) {
						tv_4.append("Connecting OK");
						tv_4.updateUI();

						// Each accepted request restarts the poll count, so every connection gets
						// the full 41 polls.
						mCountCheckWifiConnection = 0;
						new Thread(runnableCheckWifiConnection).start();
					}
					else {
						tv_4.append("Connecting Failure, " + mCountConnectingWifi);
						tv_4.updateUI();
						mCountConnectingWifi++;
						r_response = TAG_TestSubFragment3_CONNECT_WIFI_FAILURE;
					}
				}
				else {
					tv_4.append("Cannot connect to " + ssid + " after " + mCountConnectingWifi + " tries");
					tv_4.updateUI();
					r_response = TAG_TestSubFragment3_EXCEED_MAX_COUNT_CONNECTING_WIFI;
				}
			}
			else {
				// Each refresh sleeps one second and calls this method again through
				// mHandlerRefreshWifi, so an SSID that never appears is given about
				// MAX_COUNT_REFRESH_WIFI (40) seconds. mHandlerRefreshWifi acts on the return
				// code.
				if (mCountRefreshWifi < MAX_COUNT_REFRESH_WIFI) {
					tv_4.append("SSID=" + ssid + " not found, Refreshing (" + mCountRefreshWifi + ")");
					tv_4.updateUI();
					mCountRefreshWifi++;
					new Thread(runnableRefreshWifi).start();
				}
				else {
					tv_4.append("Wifi (" + ssid + ") NOT found after " + mCountRefreshWifi + " refreshes!");
					tv_4.updateUI();
					// The counter keeps growing past the limit, so every later call also lands in
					// this branch.
					mCountRefreshWifi++;
					r_response = TAG_TestSubFragment3_EXCEED_MAX_COUNT_REFRESH_WIFI;
				}
			}
		}
		else {
			tv_4.append("Error: Wifi is NOT enabled!");
			tv_4.updateUI();
			r_response = TAG_TestSubFragment3_WIFI_DISABLED;
		}

		return r_response;
	}

	/**
	 * Starts the download of mImageFileNames[mImageFileIndex], which must exist. The download
	 * handler calls this again for the next index. Offline mode, or no network, ends the step here
	 * with a dialog.
	 */
	public void startThreadDownloadTestImage() {

		tv_4.append("Downloading " + mImageFileIndex + ":" + mImageFileNames[mImageFileIndex] + "...");
		tv_4.updateUI();
		tv_4.append("start: " + MyTimeUtility.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
		tv_4.updateUI();

		if (!mLocalUserDataService.isoffline && MyHttpUtility.hasNetwork(context)) {
			new Thread(runnableDownloadTestImage).start();
		}
		else {
			tv_4.append("oops, offline or no network connection");
			tv_4.updateUI();

			dismissProgressingDialog();
			showMessageDialog("Oops, offline or no network connection. Something Wrong?", false);
		}
	}

	/**
	 * Waits about delay plus one seconds: runnableDelay sleeps one second per run, and
	 * mHandlerDelay restarts it until mCountWaiting reaches delay. For delay 3 the runs see counts
	 * 0, 1 and 2 (each posts 1) and then 3 (posts 0), so there are four sleeps in all.
	 */
	public void startThreadDelay(int delay) {

		tv_4.append("Waiting " + delay + " seconds");
		tv_4.updateUI();

		mDelayTime = delay;
		mCountWaiting = 0;
		new Thread(runnableDelay).start();
	}

	/**
	 * Runs line detection on every listed image and averages the results into mTestBoard. Each
	 * image gets its own TestBoard read from the same config file, and a read failure returns -1
	 * at once. Otherwise it returns the total number of checked lines divided by the image count.
	 * For example, 3 images of a board with 2 strips, each with one control and one test line,
	 * give 12 / 3 = 4. An empty array returns 0 and leaves mTestBoard as it was.
	 */
	public int detectLine(String[] testimage_files) {

		int r_response = 0;

		if (testimage_files.length > 0) {

			LineDetectProvider mLineDetectProvider = new LineDetectProvider();

			String str_configfilename = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG,
					mConfigFileName);

			int lineCount = 0;

			mTestBoards = new TestBoard[testimage_files.length];

			for (int idx = 0; idx < testimage_files.length; idx++) {

				mTestBoards[idx] = new TestBoard();

				if (mTestBoards[idx].readConfigFile(str_configfilename)) {
					_TestResult test1, test2;
					// Images are read from mLocalImageLocation under the same names they were
					// saved with.
					String r_file_fullname = mLocalImageLocation + testimage_files[idx];

					for (int iStripIndex = 0; iStripIndex < mTestBoards[idx].stripCount; iStripIndex++) {

						// The sixth argument tags the area: strip 0 gives 10 for its control line
						// and 11, 12 and so on for its test lines, and strip 1 gives 20, 21 and so
						// on.
						test1 = mLineDetectProvider.detectLine(
								mTestBoards[idx].testStrip[iStripIndex].controlLine.checkarea.checkXl,
								mTestBoards[idx].testStrip[iStripIndex].controlLine.checkarea.checkXr,
								mTestBoards[idx].testStrip[iStripIndex].controlLine.checkarea.checkYt,
								mTestBoards[idx].testStrip[iStripIndex].controlLine.checkarea.checkYb,
								r_file_fullname,
								(iStripIndex + 1) * 10,
								false,
								80,
								mTestBoards[idx].mGlobalParams.halfheight);

						// Top, peak and bottom are stored relative to the check area's upper edge
						// checkYt. The log and the drawing code add checkYt back.
						mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult = test1;

						lineCount++;

						for (int iLineIndex = 0; iLineIndex < mTestBoards[idx].testStrip[iStripIndex].lineCount; iLineIndex++) {

							test2 = mLineDetectProvider.detectLine(
									mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
									mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
									mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt,
									mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYb,
									r_file_fullname,
									(iStripIndex + 1) * 10 + (iLineIndex + 1),
									false,
									80,
									mTestBoards[idx].mGlobalParams.halfheight);

							mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult = test2;

							lineCount++;
						}
					}
				}
				else {
					return -1;
				}
			}

			// get average
			TestBoard tmp_testboard = new TestBoard();
			// The sums are added onto the result fields of a fresh board read from the same
			// config, using the strip and line counts of each per-image board.
			tmp_testboard.readConfigFile(str_configfilename);

			for (int idx = 0; idx < testimage_files.length; idx++) {

				for (int iStripIndex = 0; iStripIndex < mTestBoards[idx].stripCount; iStripIndex++) {

					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.top +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.top;
					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.peak +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.peak;
					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.bottom +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.bottom;
					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaMax +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.areaMax;
					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaAll +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.areaAll;
					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaMaxW +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.areaMaxW;
					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaAllW +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.areaAllW;
					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.delta +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.delta;
					tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.cv +=
							mTestBoards[idx].testStrip[iStripIndex].controlLine.mTestResult.cv;

					for (int iLineIndex = 0; iLineIndex < mTestBoards[idx].testStrip[iStripIndex].lineCount; iLineIndex++) {

						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.top +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.top;
						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak;
						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.bottom +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.bottom;
						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaMax +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaMax;
						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaAll +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaAll;
						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaMaxW +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaMaxW;
						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaAllW +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaAllW;
						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.delta +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.delta;
						tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.cv +=
								mTestBoards[idx].testStrip[iStripIndex].testLine[iLineIndex].mTestResult.cv;
					}
				}
			}

			// These fields feed Rect coordinates, so they are integers and the division truncates:
			// peaks 10, 11 and 11 sum to 32, and 32 / 3 gives 10. The area, delta and cv sums pass
			// through MyMathUtility.roundDouble with 2 as its second argument.
			for (int iStripIndex = 0; iStripIndex < tmp_testboard.stripCount; iStripIndex++) {

				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.top
						= tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.top / testimage_files.length;
				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.peak
						= tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.peak / testimage_files.length;
				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.bottom
						= tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.bottom / testimage_files.length;
				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaMax
						= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaMax
								/ testimage_files.length, 2);
				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaAll
						= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaAll
								/ testimage_files.length, 2);
				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaMaxW
						= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaMaxW
								/ testimage_files.length, 2);
				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaAllW
						= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.areaAllW
								/ testimage_files.length, 2);
				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.delta
						= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.delta
								/ testimage_files.length, 2);
				tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.cv
						= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].controlLine.mTestResult.cv
								/ testimage_files.length, 2);

				for (int iLineIndex = 0; iLineIndex < tmp_testboard.testStrip[iStripIndex].lineCount; iLineIndex++) {

					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.top
							= tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.top / testimage_files.length;
					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak
							= tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak / testimage_files.length;
					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.bottom
							= tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.bottom / testimage_files.length;
					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaMax
							= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaMax
									/ testimage_files.length, 2);
					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaAll
							= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaAll
									/ testimage_files.length, 2);
					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaMaxW
							= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaMaxW
									/ testimage_files.length, 2);
					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaAllW
							= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.areaAllW
									/ testimage_files.length, 2);
					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.delta
							= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.delta
									/ testimage_files.length, 2);
					tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.cv
							= MyMathUtility.roundDouble(tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.cv
									/ testimage_files.length, 2);
				}
			}

			// The averaged board replaces mTestBoard, which drawCheckAreas and write2TestResult
			// read next.
			mTestBoard = tmp_testboard;

			TestBoard.TestLine tmp_controlline, tmp_testline;
			// Logged positions are absolute image rows: checkYt plus each averaged offset.
			for (int iStripIndex = 0; iStripIndex < tmp_testboard.stripCount; iStripIndex++) {

				tmp_controlline = tmp_testboard.testStrip[iStripIndex].controlLine;
				tv_4.append("S" + iStripIndex
						+ "_C:" + "top="
						+ String.valueOf(tmp_controlline.checkarea.checkYt + tmp_controlline.mTestResult.top)
						+ ",peak="
						+ String.valueOf(tmp_controlline.checkarea.checkYt + tmp_controlline.mTestResult.peak)
						+ ",bottom="
						+ String.valueOf(tmp_controlline.checkarea.checkYt + tmp_controlline.mTestResult.bottom));
				tv_4.updateUI();
				tv_4.append("S" + iStripIndex + "_C:" + "areaMax=" + tmp_controlline.mTestResult.areaMax);
				tv_4.updateUI();
				tv_4.append("S" + iStripIndex + "_C:" + "areaAll=" + tmp_controlline.mTestResult.areaAll);
				tv_4.updateUI();

				for (int iLineIndex = 0; iLineIndex < tmp_testboard.testStrip[iStripIndex].lineCount; iLineIndex++) {

					tmp_testline = tmp_testboard.testStrip[iStripIndex].testLine[iLineIndex];
					tv_4.append("S" + iStripIndex + "_T" + iLineIndex
							+ ":" + "top="
							+ String.valueOf(tmp_testline.checkarea.checkYt + tmp_testline.mTestResult.top)
							+ ",peak="
							+ String.valueOf(tmp_testline.checkarea.checkYt + tmp_testline.mTestResult.peak)
							+ ",bottom="
							+ String.valueOf(tmp_testline.checkarea.checkYt + tmp_testline.mTestResult.bottom));
					tv_4.updateUI();
					tv_4.append("S" + iStripIndex + "_T" + iLineIndex + ":" + "areaMax=" + tmp_testline.mTestResult.areaMax);
					tv_4.updateUI();
					tv_4.append("S" + iStripIndex + "_T" + iLineIndex + ":" + "areaAll=" + tmp_testline.mTestResult.areaAll);
					tv_4.updateUI();
				}
			}

			tv_4.append("lineCount=" + lineCount + ", testimages=" + testimage_files.length);
			tv_4.updateUI();

			// Every board comes from the same config, so this is the line count of one board.
			r_response = lineCount / testimage_files.length;
		}

		return r_response;
	}

	/**
	 * Draws onto the given bitmap, which must be mutable because Canvas rejects an immutable one.
	 * For every strip's control and test lines it draws a blue frame for the check area, a red
	 * frame from checkYt+top to checkYt+bottom, and a green one-pixel line at checkYt+peak. With
	 * checkYt 100, top 5, bottom 15 and peak 9, the red frame spans rows 105 to 115 and the line
	 * sits on row 109.
	 */
	public void drawCheckAreas(Bitmap bitmap) {

		if (bitmap != null) {

			Canvas tempCanvas = new Canvas(bitmap);

			Paint p1 = new Paint();
			p1.setColor(Color.BLUE);
			p1.setStrokeWidth(2);
			p1.setStyle(Paint.Style.STROKE);

			Paint p2 = new Paint();
			p2.setColor(Color.RED);
			p2.setStrokeWidth(2);
			p2.setStyle(Paint.Style.STROKE);

			Paint p3 = new Paint();
			p3.setColor(Color.GREEN);
			p3.setStrokeWidth(1);
			p3.setStyle(Paint.Style.STROKE);

			Rect tmp_rect, tmp_rect1;

			for (int iStripIndex = 0; iStripIndex < mTestBoard.stripCount; iStripIndex++) {

				tmp_rect = new Rect(
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYb);
				tempCanvas.drawRect(tmp_rect, p1);

				tmp_rect1 = new Rect(
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt
								+ mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.top,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt
								+ mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.bottom);
				tempCanvas.drawRect(tmp_rect1, p2);

				tempCanvas.drawLine(
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt
								+ mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.peak,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt
								+ mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.peak,
						p3);

				for (int iLineIndex = 0; iLineIndex < mTestBoard.testStrip[iStripIndex].lineCount; iLineIndex++) {

					tmp_rect = new Rect(
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYb);
					tempCanvas.drawRect(tmp_rect, p1);

					tmp_rect1 = new Rect(
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt
									+ mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.top,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt
									+ mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.bottom);
					tempCanvas.drawRect(tmp_rect1, p2);

					tempCanvas.drawLine(
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt
									+ mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt
									+ mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak,
							p3);
				}
			}
		}
	}

	/**
	 * Draws the same blue frames, but the red frame is centred on the peak and spans halfheight
	 * rows on each side. Peak 9 at checkYt 100 with halfheight 4 gives rows 105 to 113. No peak
	 * line is drawn.
	 */
	public void drawCheckAreas2(Bitmap bitmap) {

		if (bitmap != null) {

			Canvas tempCanvas = new Canvas(bitmap);

			Paint p1 = new Paint();
			p1.setColor(Color.BLUE);
			p1.setStrokeWidth(2);
			p1.setStyle(Paint.Style.STROKE);

			Paint p2 = new Paint();
			p2.setColor(Color.RED);
			p2.setStrokeWidth(2);
			p2.setStyle(Paint.Style.STROKE);

			Rect tmp_rect, tmp_rect1;

			for (int iStripIndex = 0; iStripIndex < mTestBoard.stripCount; iStripIndex++) {

				tmp_rect = new Rect(
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYb);
				tempCanvas.drawRect(tmp_rect, p1);

				tmp_rect1 = new Rect(
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXl,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt
								+ mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.peak
								- mTestBoard.mGlobalParams.halfheight,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkXr,
						mTestBoard.testStrip[iStripIndex].controlLine.checkarea.checkYt
								+ mTestBoard.testStrip[iStripIndex].controlLine.mTestResult.peak
								+ mTestBoard.mGlobalParams.halfheight);
				tempCanvas.drawRect(tmp_rect1, p2);

				for (int iLineIndex = 0; iLineIndex < mTestBoard.testStrip[iStripIndex].lineCount; iLineIndex++) {

					tmp_rect = new Rect(
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYb);
					tempCanvas.drawRect(tmp_rect, p1);

					tmp_rect1 = new Rect(
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXl,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt
									+ mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak
									- mTestBoard.mGlobalParams.halfheight,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkXr,
							mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].checkarea.checkYt
									+ mTestBoard.testStrip[iStripIndex].testLine[iLineIndex].mTestResult.peak
									+ mTestBoard.mGlobalParams.halfheight);
					tempCanvas.drawRect(tmp_rect1, p2);
				}
			}
		}
	}

	public void showMessageDialog(int msgid, boolean flag) {

		String message = this.getString(msgid);

		showMessageDialog(message, flag);
	}

	/**
	 * A pending flag from removeThreads swallows exactly one dialog and then clears itself.
	 * Dialogs appear only outside debug mode, and then through the host, which must be a
	 * TestMainActivity because the context is cast to it.
	 */
	public void showMessageDialog(String message, boolean flag) {

		if (mFlag_RemoveThreads) {
			mFlag_RemoveThreads = false;
			return;
		}

		if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			TestMainActivity activity = (TestMainActivity) this.context;
			activity.showMessageDialog(message, flag);
		}
	}

	/**
	 * mDelayTime is the number of one-second ticks runnableDelay counts before posting 0.
	 * mFlag_RemoveThreads is set by removeThreads and read by showMessageDialog.
	 */
	private int mDelayTime = 0;
	private boolean mFlag_RemoveThreads = false;

	/**
	 * Public stop hook. It marks that the next message dialog should be dropped and removes any
	 * queued callbacks of the step's runnables from their handlers.
	 */
	public void removeThreads() {

		mFlag_RemoveThreads = true;

		if (mHandlerCheckWifiDisableStatus != null)
			mHandlerCheckWifiDisableStatus.removeCallbacks(runnableCheckWifiDisableStatus);
		if (mHandlerCheckWifiEnableStatus != null)
			mHandlerCheckWifiEnableStatus.removeCallbacks(runnableCheckWifiEnableStatus);
		if (mHandleCheckWifiConnection != null)
			mHandleCheckWifiConnection.removeCallbacks(runnableCheckWifiConnection);
		if (mHandlerRefreshWifi != null)
			mHandlerRefreshWifi.removeCallbacks(runnableRefreshWifi);
		if (mHandlerDownloadTestImage != null)
			mHandlerDownloadTestImage.removeCallbacks(runnableDownloadTestImage);
		if (mHandlerDelay != null)
			mHandlerDelay.removeCallbacks(runnableDelay);
        if (mHandlerSendResult2WeCareBox != null)
            mHandlerSendResult2WeCareBox.removeCallbacks(runnableSendResult2WeCareBox);
	}

	/**
	 * Polls on a worker thread until the radio reports disabled. It posts DO_NOTHING at once when
	 * it does; otherwise it sleeps a second and posts WAIT4THREAD, so the handler starts another
	 * poll. This loop keeps no count.
	 */
	private Runnable runnableCheckWifiDisableStatus = new Runnable() {

		@Override
		public void run() {

			Log.d(TAG_TestSubFragment3, "runnableCheckWifiDisableStatus");

			if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
				mHandlerCheckWifiDisableStatus.sendEmptyMessage(TAG_TestSubFragment3_DO_NOTHING);
			}
			else {
				try {
					Thread.currentThread();
					Thread.sleep(1000);
				}
				catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				mHandlerCheckWifiDisableStatus.sendEmptyMessage(TAG_TestSubFragment3_WAIT4THREAD);
			}
		}
	};
	/**
	 * Created at field initialisation, so it runs on the looper of the thread that constructs the
	 * fragment. It does the UI work for each poll result.
	 */
	private Handler mHandlerCheckWifiDisableStatus = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG_TestSubFragment3, "mHandlerCheckWifiDisableStatus");

			switch (msg.what) {
			case TAG_TestSubFragment3_DO_NOTHING:
				tv_4.append("Wifi is disabled");
				tv_4.updateUI();
				startThreadEnableWifi();
				break;
			default:
				tv_4.append("Checking Wifi state");
				tv_4.updateUI();
				new Thread(runnableCheckWifiDisableStatus).start();
				break;
			}
		}
	};
	/**
	 * Mirror of the disable poll: it waits for WIFI_STATE_ENABLED, sleeping one second between
	 * checks, and likewise keeps no count.
	 */
	private Runnable runnableCheckWifiEnableStatus = new Runnable() {

		@Override
		public void run() {

			Log.d(TAG_TestSubFragment3, "runnableCheckWifiEnableStatus");

			if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
				mHandlerCheckWifiEnableStatus.sendEmptyMessage(TAG_TestSubFragment3_DO_NOTHING);
			}
			else {
				try {
					Thread.currentThread();
					Thread.sleep(1000);
				}
				catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				mHandlerCheckWifiEnableStatus.sendEmptyMessage(TAG_TestSubFragment3_WAIT4THREAD);
			}
		}
	};
	/**
	 * Drives the connect step. Code 0 (Wi-Fi enabled) resets the connect counter and makes the
	 * first attempt, code 2 repeats an attempt after a failed connect request, and any other code
	 * starts another enable poll. Outcomes that end the step call restoreNetworkConnection first
	 * and show their message only when it returns 0, meaning no delayed reconnect is pending. In
	 * debug mode no dialog is shown.
	 */
	private Handler mHandlerCheckWifiEnableStatus = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG_TestSubFragment3, "mHandlerCheckWifiEnableStatus");

			switch (msg.what) {
			case TAG_TestSubFragment3_DO_NOTHING:
				tv_4.append("Wifi is enabled");
				tv_4.updateUI();

				mCountConnectingWifi = 0;
				tv_4.append("Start to connect Wifi (" + mWeCareBoxSSID + ")");
				tv_4.updateUI();

				switch (startThreadConnect2SSID(mWeCareBoxSSID)) {
				case TAG_TestSubFragment3_EXCEED_MAX_COUNT_REFRESH_WIFI:
					String tmp_str = context.getString(R.string.info_txt_testbox)
							+ "(" + mWeCareBoxSSID + ")"
							+ context.getString(R.string.info_wifi_connection_failure);
					if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
						restoreNetworkConnection();
					}
					else {
						dismissProgressingDialog();
						if (restoreNetworkConnection() == TAG_TestSubFragment3_DO_NOTHING)
							showMessageDialog(tmp_str, false);
					}
					break;
				case TAG_TestSubFragment3_CONNECT_WIFI_FAILURE:
					// A failed request is retried through code 2 rather than here, so the counter
					// reset at the top of this case runs once per enable.
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
					break;
				case TAG_TestSubFragment3_WIFI_DISABLED:
					if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
						restoreNetworkConnection();
					}
					else {
						dismissProgressingDialog();
						if (restoreNetworkConnection() == TAG_TestSubFragment3_DO_NOTHING)
							showMessageDialog("Error: Wifi is NOT enabled!", false);
					}
					break;
				}
				break;
			// Retry path: repeats failed connect requests until mCountConnectingWifi reaches its
			// limit.
			case 2:
				switch (startThreadConnect2SSID(mWeCareBoxSSID)) {
				case TAG_TestSubFragment3_CONNECT_WIFI_FAILURE:
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
					break;
				case TAG_TestSubFragment3_EXCEED_MAX_COUNT_CONNECTING_WIFI:
					if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
						restoreNetworkConnection();
					}
					else {
						dismissProgressingDialog();
						if (restoreNetworkConnection() == TAG_TestSubFragment3_DO_NOTHING)
							showMessageDialog("Cannot connect to " + mWeCareBoxSSID, false);
					}
					break;
				}
				break;
			default:
				tv_4.append("Checking Wifi state");
				tv_4.updateUI();
				new Thread(runnableCheckWifiEnableStatus).start();
				break;
			}
		}
	};
	/**
	 * Polls isWifiConnected once a second until it is true. The handler bounds the number of
	 * repeats.
	 */
	private Runnable runnableCheckWifiConnection = new Runnable() {

		@Override
		public void run() {

			Log.d(TAG_TestSubFragment3, "runnableCheckWifiConnection");

			if (mWifiAdmin.isWifiConnected()) {
				mHandleCheckWifiConnection.sendEmptyMessage(TAG_TestSubFragment3_DO_NOTHING);
			}
			else {
				try {
					Thread.currentThread();
					Thread.sleep(1000);
				}
				catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				mHandleCheckWifiConnection.sendEmptyMessage(TAG_TestSubFragment3_WAIT4THREAD);
			}
		}
	};
	/**
	 * Handles each connection poll. On connect it logs the address data, confirms the connection
	 * with MyNetworkUtility, and then either downloads (download pass) or ends the step (restore
	 * pass). After 40 repeats without a connection it gives up the same way the connect step does.
	 */
	private Handler mHandleCheckWifiConnection = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG_TestSubFragment3, "mHandleCheckWifiConnection");

			switch (msg.what) {
			case TAG_TestSubFragment3_DO_NOTHING:

				tv_4.append("Wifi (" + mWeCareBoxSSID + ") Connected");
				tv_4.updateUI();

				// Refreshes before reading the IP and DHCP data shown in the log.
				mWifiAdmin.refresh();
				String str_wifi = "IP:" + MyWifiUtility.intToIp(mWifiAdmin.getIpAddress());
				tv_4.append(str_wifi);
				tv_4.updateUI();

				DhcpInfo dhcpInfo = mWifiAdmin.getDhcpInfo();
				tv_4.append("DHCP gateway: " + MyWifiUtility.intToIp(dhcpInfo.gateway));
				tv_4.updateUI();
				tv_4.append("DHCP netmask: " + MyWifiUtility.intToIp(dhcpInfo.netmask));
				tv_4.updateUI();
				tv_4.append("DHCP ipaddress: " + MyWifiUtility.intToIp(dhcpInfo.ipAddress));
				tv_4.updateUI();

				// A second check through MyNetworkUtility. If it still reports no Wi-Fi, polling
				// restarts without adding to mCountCheckWifiConnection.
				if (!MyNetworkUtility.isWifiConnected(context)) {
					tv_4.append("Checking Wifi (" + mWeCareBoxSSID + ") connection");
					tv_4.updateUI();

					new Thread(runnableCheckWifiConnection).start();
				}
				else {
					tv_4.append("Wifi (" + mWeCareBoxSSID + ") Connected");
					tv_4.updateUI();

					// A false mNeedDownloadTestImage means this is the reconnect to mSavedSSID
					// after the test, so the step ends here. Mobile data is turned back on if it
					// was on, and then the host is told, or in debug mode the buttons are enabled.
					if (!mNeedDownloadTestImage) {
						tv_4.append("<eof>");
						tv_4.updateUI();

						if (isMobileDataEnabled)
							MyNetworkUtility.setMobileDataStatus(context, true);

						if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
							dismissProgressingDialog();
							mListener.OnClickSubFrame3Next();
						}
						else
							displayNextMessages(true);
					}
					else {
						tv_4.append("Start downloading test image...");
						tv_4.updateUI();
						startThreadDownloadTestImage();
					}
				}
				break;
			default:
				// The initial poll plus 40 repeats, each after a one-second sleep, give about 41
				// seconds.
				if (mCountCheckWifiConnection < MAX_COUNT_CHECKING_WIFI_CONNECTION) {
					tv_4.append("Checking Wifi (" + mWeCareBoxSSID + ") connection");
					tv_4.updateUI();
					new Thread(runnableCheckWifiConnection).start();
					mCountCheckWifiConnection++;
				}
				else {
					tv_4.append("Wifi (" + mWeCareBoxSSID + ") connection failrue after " + mCountCheckWifiConnection + " times");
					tv_4.updateUI();
					String tmp_message = context.getString(R.string.info_txt_testbox)
							+ "(" + mWeCareBoxSSID + ")"
							+ context.getString(R.string.info_txt_connection_failure)
							+ ", " + context.getString(R.string.info_txt_tried) + mCountCheckWifiConnection + "!";
					if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
						// In debug mode the buttons are enabled only when no delayed reconnect was
						// started.
						if (restoreNetworkConnection() == TAG_TestSubFragment3_DO_NOTHING)
							displayNextMessages(true);
					}
					else {
						dismissProgressingDialog();
						if (restoreNetworkConnection() == TAG_TestSubFragment3_DO_NOTHING)
							showMessageDialog(tmp_message, false);
					}
				}
				break;
			}
		}
	};
	/**
	 * Waits one second and hands control to mHandlerRefreshWifi, which calls
	 * startThreadConnect2SSID again. The refresh branch of that method started this thread and has
	 * already counted it.
	 */
	private Runnable runnableRefreshWifi = new Runnable() {

		@Override
		public void run() {

			Log.d(TAG_TestSubFragment3, "runnableRefreshWifi");

			try {
				Thread.currentThread();
				Thread.sleep(1000);
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}

			mHandlerRefreshWifi.sendEmptyMessage(TAG_TestSubFragment3_DO_NOTHING);
		}
	};
	/**
	 * Both case labels fall into the same branch, so any message triggers a new connect attempt. A
	 * result of 0 means another refresh or a connection poll is under way, and a failed request
	 * moves to the retry path of mHandlerCheckWifiEnableStatus. Every other code ends the step
	 * with a message.
	 */
	private Handler mHandlerRefreshWifi = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG_TestSubFragment3, "mHandlerRefreshWifi");

			switch (msg.what) {
			case TAG_TestSubFragment3_DO_NOTHING:
			default:
				switch (startThreadConnect2SSID(mWeCareBoxSSID)) {
				case TAG_TestSubFragment3_DO_NOTHING:
					break;
				case TAG_TestSubFragment3_CONNECT_WIFI_FAILURE:
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
					break;
				default:
					if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
						restoreNetworkConnection();
					}
					else {
						dismissProgressingDialog();
						if (restoreNetworkConnection() == TAG_TestSubFragment3_DO_NOTHING)
							showMessageDialog("Cannot connect to " + mWeCareBoxSSID, false);
					}
					break;
				}
				break;
			}
		}
	};
	/**
	 * Downloads one image on a worker thread. It posts 0 on success, 2 when the file could not be
	 * written, and 1 on an HTTP error or any exception. For the fixed snapshot SSID the URL
	 * carries no file name, so each index fetches a new snapshot, saved under that index's file
	 * name.
	 */
	private Runnable runnableDownloadTestImage = new Runnable() {

		@Override
		public void run() {

			Log.d(TAG_TestSubFragment3, "runnableDownloadTestImage");

			try {

				String urlPath;

				if (mWeCareBoxSSID.equals("WeCare.me")) {
					urlPath = mURLImageFileLocation;
				}
				else {
					urlPath = mURLImageFileLocation + mImageFileNames[mImageFileIndex];
				}
				URL url = new URL(urlPath);
				mHttpURLConnection = (HttpURLConnection) url.openConnection();
				// Only a connect timeout of 5 seconds is set; no read timeout is set here.
				mHttpURLConnection.setConnectTimeout(5 * 1000);
				mHttpURLConnection.setRequestMethod("GET");
				mHttpURLConnection.connect();
				// The stream is opened before the status check. HttpURLConnection throws from
				// getInputStream for error statuses, which reaches the catch and also posts 1.
				InputStream is = mHttpURLConnection.getInputStream();
				if (mHttpURLConnection.getResponseCode() == 200) {
					String path = MyFileUtility.getFilePath(context, mLocalImageLocation);
					Log.d(TAG_TestSubFragment3, "path=" + path);
					File resultFile = MyFileUtility.write2SDFromInput(path, mImageFileNames[mImageFileIndex], is);
					if (resultFile != null) {
						mHandlerDownloadTestImage.sendEmptyMessage(TAG_TestSubFragment3_DO_NOTHING);
					}
					else {
						mHandlerDownloadTestImage.sendEmptyMessage(2);
					}
				}
				else {
					mHandlerDownloadTestImage.sendEmptyMessage(TAG_TestSubFragment3_WAIT4THREAD);
					// The toast is posted to the handler so that it runs on the handler's looper
					// thread rather than on this worker.
					mHandlerDownloadTestImage.post(new Runnable() {

						@Override
						public void run() {

							Toast.makeText(context,
									"HTTP return error",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			catch (Exception e) {
				mHandlerDownloadTestImage.sendEmptyMessage(TAG_TestSubFragment3_WAIT4THREAD);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Handles each download result on the handler's looper. Success advances mImageFileIndex and
	 * starts the next download, and after the last file it resets the index and processes the
	 * images. Code 1 reports a download error and any other value a save error, each after
	 * restoreNetworkConnection.
	 */
	private Handler mHandlerDownloadTestImage = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG_TestSubFragment3, "mHandlerDownloadTestImage");

			// Outside debug mode the progress dialog is shown again for each result, reusing the
			// existing one while it is still held.
			if (!mLocalUserDataService.mPersonalConfig.isDebug_flag())
				showProgressingDialog2(context.getResources().getString(R.string.info_inprogress));

			switch (msg.what) {
			case TAG_TestSubFragment3_DO_NOTHING:

				tv_4.append("end: " + MyTimeUtility.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
				tv_4.updateUI();
				tv_4.append(mImageFileIndex + ":" + mImageFileNames[mImageFileIndex] + " downloaded");
				tv_4.updateUI();

				mImageFileIndex++;

				if (mImageFileIndex < mImageFileNames.length) {
					startThreadDownloadTestImage();
				}
				else {
					// Reset before decoding, so the image that is shown and size-checked is the
					// first file, and a later run starts from index 0.
					mImageFileIndex = 0;

					tv_4.append("Processing test image ...");
					tv_4.updateUI();

					Bitmap tmp_bitmap = null;

					// The stream is closed by try-with-resources. An IOException leaves tmp_bitmap
					// null and takes the branch below.
					try (FileInputStream fis = new FileInputStream(MyFileUtility.getFullFileName(context,
							mLocalImageLocation, mImageFileNames[mImageFileIndex]))) {
						tmp_bitmap = BitmapFactory.decodeStream(fis);
					}
					catch (IOException e1) {
						e1.printStackTrace();
					}

					// A missing or undecodable image ends the step with the same message.
					if (tmp_bitmap == null) {
						String tmp_string = context.getString(R.string.info_txt_detect_noimgagefile);
						tv_4.append(tmp_string);
						tv_4.updateUI();

						if (!mLocalUserDataService.mPersonalConfig.isDebug_flag())
							dismissProgressingDialog();

						restoreNetworkConnection();

						return;
					}

					// A mutable ARGB_8888 copy is needed because drawCheckAreas draws into it
					// through a Canvas.
					mBitmap_original = tmp_bitmap.copy(Bitmap.Config.ARGB_8888, true);

					int r_original_width = mBitmap_original.getWidth();
					// Images larger than 640 by 480 pixels end the step before detection.
					if ((mBitmap_original.getHeight() > 480) || (r_original_width > 640)) {

						String tmp_string = context.getString(R.string.info_txt_detect_file2big);
						tv_4.append(tmp_string);
						tv_4.updateUI();

						if (!mLocalUserDataService.mPersonalConfig.isDebug_flag())
							dismissProgressingDialog();

						restoreNetworkConnection();

						return;
					}

					iv_31.setImageBitmap(mBitmap_original);

					// detectLine reads every saved image from storage, not just the first one
					// decoded here.
					int result = detectLine(mImageFileNames);

					String tmp_string;
					// Only a positive line count draws the areas and writes the result file. The
					// values -1, 0 and -2 each map to their own message text. Every branch then
					// moves on to sending or restoring.
					switch (result) {
					case -1:
						tmp_string = context.getString(R.string.info_txt_read_configfile_error);
						break;
					case 0:
						tmp_string = context.getString(R.string.info_txt_detect_noline);
						break;
					case -2:
						tmp_string = context.getString(R.string.info_txt_detect_error);
						break;
					default:
						tmp_string = result + " lines detected";
						drawCheckAreas(mBitmap_original);

						write2TestResult();

						break;
					}

					tv_4.append(tmp_string);
					tv_4.updateUI();

					// When sending is enabled, the summary is sent first, and
					// startThreadSendResult2WeCareBox restores the network after the last attempt.
					// If write2TestResult did not run, the URL carries the empty initial
					// mResultString and zero date fields.
					if (mLocalUserDataService.bSendresult2wecarebox) {
						tv_4.append("Sending results to WeCareBox (max=" + MAX_COUNT_SENDING_RESULT_2_WECAREBOX + ").");
						tv_4.updateUI();

						tv_4.append(getResultURLString());
						tv_4.updateUI();

						mCountSending2WeCareBox = 1;
						startThreadSendResult2WeCareBox();
					}
					else {

						// Only a result of 0 ends the step here. A result of 1 means the reconnect
						// to mSavedSSID was started, and mHandleCheckWifiConnection will end the
						// step.
						int r_restore_result = restoreNetworkConnection();
						switch (r_restore_result) {
						case TAG_TestSubFragment3_DO_NOTHING:
							if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
								dismissProgressingDialog();
								mListener.OnClickSubFrame3Next();
							}
							else {
								displayNextMessages(true);
							}
							break;
						}
					}
				}
				break;
			case TAG_TestSubFragment3_WAIT4THREAD:
				tv_4.append(
						MyCodeDef.errnoToString(1001)
								+ ", Error in downloading the test image!");
				tv_4.updateUI();
				if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
					restoreNetworkConnection();
				}
				else {
					dismissProgressingDialog();
					if (restoreNetworkConnection() == TAG_TestSubFragment3_DO_NOTHING)
						showMessageDialog(MyCodeDef.errnoToString(1001)
								+ ", Error in downloading the test image!", false);
				}
				break;
			default:
				tv_4.append(
						MyCodeDef.errnoToString(2002)
								+ ", Error in saving the test image!");
				tv_4.updateUI();
				if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
					restoreNetworkConnection();
				}
				else {
					dismissProgressingDialog();
					if (restoreNetworkConnection() == TAG_TestSubFragment3_DO_NOTHING)
						showMessageDialog(MyCodeDef.errnoToString(2002)
								+ ", Error in saving the test image!", false);
				}
				break;
			}
		}
	};
    /**
     * One tick of the delay loop: it sleeps a second, then posts 1 while mCountWaiting is below
     * mDelayTime and 0 once it has reached it. The tick is counted after posting.
     */
    private Runnable runnableDelay = new Runnable() {

        @Override
        public void run() {

            Log.d(TAG_TestSubFragment3, "runnableDelay");

            try {
                Thread.currentThread();
                Thread.sleep(1000);
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            if (mCountWaiting < mDelayTime)
                mHandlerDelay.sendEmptyMessage(1);
            else
                mHandlerDelay.sendEmptyMessage(0);

            mCountWaiting++;
        }
    };
	/**
	 * Code 0 starts the restore pass: the target becomes mSavedSSID and mNeedDownloadTestImage is
	 * cleared. The same disable, enable, connect and poll chain then runs and ends in the finish
	 * branch of mHandleCheckWifiConnection. Any other code runs another tick.
	 */
	private Handler mHandlerDelay = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_TestSubFragment3, "mHandlerDelay::handleMessage");

			switch (msg.what) {
			case 0:
				mWeCareBoxSSID = mSavedSSID;

				mNeedDownloadTestImage = false;
				tv_4.append("Restore Wifi (" + mWeCareBoxSSID + ")");
				tv_4.updateUI();
				startThreadDisableWifi();
				break;
			default:
				new Thread(runnableDelay).start();
				break;
			}
		}
	};

	/**
	 * Builds the JSON result for mTestBoard and writes it as test_image_filename plus ".txt" in
	 * the file directory. The object holds the date fields, the time period from
	 * MyTimeUtility.getTimePeriod, the summary string, and one entry per control and test line
	 * named S<strip>_C or S<strip>_T<line>. A JSON failure writes the text "exception" instead. It
	 * also sets the fields that getResultURLString reads.
	 */
	public void write2TestResult() {

		JSONArray r_jsonarray = new JSONArray();
		int lineCount = 0;
		JSONObject r_object, r_object2;

		Calendar calendar = Calendar.getInstance();
		yyyy = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1: March gives 2 + 1 = 3.
		mm = calendar.get(Calendar.MONTH) + 1;
		dd = calendar.get(Calendar.DAY_OF_MONTH);
		// HOUR_OF_DAY is already in 24-hour form
		hh = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		timeperiod = MyTimeUtility.getTimePeriod(mLocalUserDataService.mPersonalConfig, yyyy, mm, dd, hh, minute);

		String tmp_result;

		try {

			for (int iStripIndex = 0; iStripIndex < mTestBoard.stripCount; iStripIndex++) {

				lineCount++;

				TestBoard.TestLine tmpControlLine = mTestBoard.testStrip[iStripIndex].controlLine;
				r_object = new JSONObject();
				r_object.put("name", "S" + iStripIndex + "_C");
				r_object.put("top", tmpControlLine.mTestResult.top);
				r_object.put("peak", tmpControlLine.mTestResult.peak);
				r_object.put("bottom", tmpControlLine.mTestResult.bottom);
				r_object.put("areaMax", tmpControlLine.mTestResult.areaMax);
				r_object.put("areaAll", tmpControlLine.mTestResult.areaAll);
				r_object.put("areaAllR", tmpControlLine.mTestResult.areaAllR);
				r_object.put("delta", tmpControlLine.mTestResult.delta);
				r_object.put("cv", tmpControlLine.mTestResult.cv);
				r_jsonarray.put(r_object);

				for (int iLineIndex = 0; iLineIndex < mTestBoard.testStrip[iStripIndex].lineCount; iLineIndex++) {
					lineCount++;

					TestBoard.TestLine tmpTestLine = mTestBoard.testStrip[iStripIndex].testLine[iLineIndex];
					r_object2 = new JSONObject();
					r_object2.put("name", "S" + iStripIndex + "_T" + iLineIndex);
					r_object2.put("top", tmpTestLine.mTestResult.top);
					r_object2.put("peak", tmpTestLine.mTestResult.peak);
					r_object2.put("bottom", tmpTestLine.mTestResult.bottom);
					r_object2.put("areaMax", tmpTestLine.mTestResult.areaMax);
					r_object2.put("areaAll", tmpTestLine.mTestResult.areaAll);
					r_object2.put("areaAllR", tmpTestLine.mTestResult.areaAllR);
					r_object2.put("delta", tmpTestLine.mTestResult.delta);
					r_object2.put("cv", tmpTestLine.mTestResult.cv);
					r_jsonarray.put(r_object2);
				}
			}

			// A summary string is produced only for a board with exactly two lines in total, such
			// as one strip with a control line and one test line. Any other count stores the
			// detect-error text.
			if (lineCount != 2)
				mResultString = context.getResources().getString(R.string.info_txt_detect_error);
			else
				mResultString = mTestBoard.getTestResultString(true);

			JSONObject r_jsonObject = new JSONObject();
			r_jsonObject.put("yyyy", yyyy);
			r_jsonObject.put("mm", mm);
			r_jsonObject.put("dd", dd);
			r_jsonObject.put("hh", hh);
			r_jsonObject.put("minute", minute);
			r_jsonObject.put("timeperiod", timeperiod);
			r_jsonObject.put("test_result_string", mResultString);
			r_jsonObject.put("test_result_detail", r_jsonarray);

			tmp_result = r_jsonObject.toString();
		}
		catch (JSONException e) {
			e.printStackTrace();
			tmp_result = "exception";
		}

		MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_FILE,
				mLocalUserDataService.mPersonalConfig.test_image_filename + ".txt",
				tmp_result);
	}

	/**
	 * Removes the same file name that write2TestResult writes.
	 */
	public void deleteResultFile() {

		MyFileUtility.deleteFile(WeCareConstants.MY_SDCARD_FILEPATH_FILE,
				mLocalUserDataService.mPersonalConfig.test_image_filename + ".txt");
	}

	/**
	 * Resets the log and records this run's settings. When the start connection is mobile and the
	 * target is a Wi-Fi SSID (not "direct"), mobile data is turned off if it was on.
	 * restoreNetworkConnection switches it back later.
	 */
	public void startLogging() {

		tv_4.setText("start");
		tv_4.updateUI();
		tv_4.append(mURLImageFileLocation);
		tv_4.updateUI();
		tv_4.append(mLocalImageLocation);
		tv_4.updateUI();

		for (int i = 0; i < mImageFileNames.length; i++) {
			tv_4.append(i + ":" + mImageFileNames[i]);
			tv_4.updateUI();
		}

		switch (mNetworkConnectionType) {
		case ConnectivityManager.TYPE_MOBILE:
			tv_4.append("current connection TYPE_MOBILE");
			tv_4.updateUI();
			if (!mWeCareBoxSSID.equals("direct")) {
				tv_4.append("disabling MOBILE_DATA");
				tv_4.updateUI();
				if (isMobileDataEnabled)
					MyNetworkUtility.setMobileDataStatus(context, false);
			}
			break;
		case ConnectivityManager.TYPE_WIFI:
			tv_4.append("current connection TYPE_WIFI");
			tv_4.updateUI();

			tv_4.append("Current wifi SSID=" + mSavedSSID);
			tv_4.updateUI();
			break;
		case -1:
		default:
			tv_4.append("current connection NONE");
			tv_4.updateUI();
			break;
		}

		tv_4.append("User specified connection=" + mWeCareBoxSSID);
		tv_4.updateUI();
	}

	/**
	 * Applies the theme's text colours and round selector backgrounds to the text views and
	 * buttons.
	 */
	public void refreshDisplay() {

		tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_21.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_22.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));

		tv_4.setBackgroundColor(context.getResources().getColor(R.color.black));

		tv_51.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_52.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_51.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_52.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
	}

    /**
     * Sends the summary URL once on a worker thread. It posts 0 on HTTP 200, 1 with "code,message"
     * for any other status, and 2 with the exception message on failure. getResponseCode opens the
     * connection, both timeouts are 5 seconds, and finally disconnects the connection if the field
     * still holds one.
     */
    private Runnable runnableSendResult2WeCareBox = new Runnable() {

        @Override
        public void run() {

            mMessage = new Message();

            try {

                String urlPath = getResultURLString();
                URL url = new URL(urlPath);

                mHttpURLConnection = (HttpURLConnection) url.openConnection();
                mHttpURLConnection.setConnectTimeout(5 * 1000);
                mHttpURLConnection.setReadTimeout(5 * 1000);
                mHttpURLConnection.setRequestMethod("GET");

                if (mHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    mMessage.what = 1;
                    mMessage.obj = mHttpURLConnection.getResponseCode() + "," +
                            mHttpURLConnection.getResponseMessage();
                    mHandlerSendResult2WeCareBox.sendMessage(mMessage);
                }
                else {
                    mMessage.what = 0;
                    mMessage.obj = "success";
                    mHandlerSendResult2WeCareBox.sendMessage(mMessage);
                }
            }
            catch (Exception e) {
                mMessage.what = 2;
                mMessage.obj = e.getMessage();
                mHandlerSendResult2WeCareBox.sendMessage(mMessage);

                e.printStackTrace();
            }
            finally {
                HttpURLConnection tmp_connection = mHttpURLConnection;
                if (tmp_connection != null)
                    tmp_connection.disconnect();
            }
        }
    };

    private Message mMessage;

    /**
     * Runs up to three send attempts. Counts 1, 2 and 3 each start a thread and increment, so
     * after the third failure the count is 4 and this call restores the network instead. Success
     * sets the count past the limit, so the next call takes the same restore branch at once.
     */
    public void startThreadSendResult2WeCareBox() {

        if (mCountSending2WeCareBox <= MAX_COUNT_SENDING_RESULT_2_WECAREBOX) {
            tv_4.append("mCountSending2WeCareBox=" + mCountSending2WeCareBox);
            tv_4.updateUI();
            mCountSending2WeCareBox++;
            new Thread(runnableSendResult2WeCareBox).start();
        }
        else {
            int r_restore_result = restoreNetworkConnection();
            switch (r_restore_result) {
                case TAG_TestSubFragment3_DO_NOTHING:
                    if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
                        dismissProgressingDialog();
                        mListener.OnClickSubFrame3Next();
                    }
                    else
                        displayNextMessages(true);
                    break;
            }
        }
    }

    public void initHandlers() {

        // Bound to the main looper explicitly, so results from the send thread are handled on the
        // UI thread.
        mHandlerSendResult2WeCareBox = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // Success ends the loop by forcing the count past the limit. Every error code logs
                // what the worker passed and tries again.
                switch (msg.what) {
                    case 0:
                        mCountSending2WeCareBox = MAX_COUNT_SENDING_RESULT_2_WECAREBOX + 1;
                        startThreadSendResult2WeCareBox();
                        break;
                    default:
                        if (msg.obj == null)
                            tv_4.append("error:" + msg.what);
                        else
                            tv_4.append("error:" + msg.what + "," + msg.obj.toString());
                        tv_4.updateUI();
                        startThreadSendResult2WeCareBox();
                        break;
                }
            }
        };
    }

    /**
     * Builds the display request from the date and summary set by write2TestResult: the date, a
     * space, the hour and minute, a space, then mResultString. If formatting throws, the returned
     * "exception" text makes new URL fail in the send thread, which posts code 2.
     */
    public String getResultURLString() {

        String r_string;

        try {
            r_string ="http:/" + "/192.168.1.1:8080/?action=display&string=" +
                    MyTimeUtility.dateToString(yyyy, mm, dd) +
                    " " +
                    MyTimeUtility.hhmmToString(hh, minute) +
                    " " +
                    mResultString +
                    "&";
        }
        catch (Exception e) {
            r_string = "exception, " + e.getMessage().toString();
            e.printStackTrace();
        }

        return r_string;
    }

    /**
     * Enables or disables both buttons together and gives them the theme's normal or disabled text
     * colour to match.
     */
    public void displayNextMessages(boolean flag) {

        tv_51.setEnabled(flag);
        if (flag) {
            tv_51.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        }
        else {
            tv_51.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
        }

        tv_52.setEnabled(flag);
        if (flag) {
            tv_52.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        }
        else {
            tv_52.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
        }
    }
}
