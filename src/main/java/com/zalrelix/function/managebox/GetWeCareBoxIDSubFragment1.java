/*
 * Drives one retrieval of an ID record from a device on a Wifi network: the phone is switched to a
 * chosen SSID, a GET goes to the fixed local address in mUrlPath, and the comma-separated
 * key=value reply becomes JSON that is written to a log file, read back into the box database and
 * shown in the list. Each waiting step runs on a short-lived thread that checks Wifi state,
 * usually sleeps one second and posts a code to a main-thread Handler. That Handler picks the next
 * step, so the flow is a chain of messages rather than one loop, and retry counters cap each wait.
 * Every Handler drops its message once mFlag_Cancelled is set. mNeedGetResponse tells the
 * connection check whether reaching a network should start the fetch or end the trip back to the
 * previously saved Wifi, and the debug flag decides whether the user picks the SSID from a list
 * and whether progress and message dialogs appear.
 */
package com.zalrelix.function.managebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.WeCareBoxDB;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyCodeDef;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyNetworkUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.util.MyWifiUtility;
import com.zalrelix.common.widgets.VerticalScrollTextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement OnClickSubFrame1NextListener, which onAttach checks. It must
 * also be a GetWeCareBoxIDMainActivity, since the dialog and file-name helpers cast context and
 * getActivity() to that type.
 */
public class GetWeCareBoxIDSubFragment1 extends Fragment {
	private static String TAG_GetWeCareBoxIDSubFragment1 = "GetWeCareBoxIDSubFragment1";
	// @formatter:on
	// PREDEFINED_CONSTANTS_START
	public static final int MAX_COUNT_CHECKING_WIFI_CONNECTION = 40;
	/**
	 * Retry caps: forty connection checks after a successful connect call, six connect attempts
	 * per Wifi enable, and forty one-second rescans while the target SSID has no configuration.
	 */
	public static final int MAX_COUNT_CONNECTING_WIFI = 6;
	public static final int MAX_COUNT_REFRESH_WIFI = 40;
	/**
	 * Negative values are the failure results of startThreadConnect2SSID, and each caller switches
	 * on them.
	 */
	private static final int TAG_GetWeCareBoxIDSubFragment1_WIFI_DISABLED = -1;
	private static final int TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI = -2;
	private static final int TAG_GetWeCareBoxIDSubFragment1_CONNECT_WIFI_FAILURE = -3;
	private static final int TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_REFRESH_WIFI = -4;
	/**
	 * Zero is both the "nothing for the caller to handle" result of startThreadConnect2SSID and
	 * the Handler message meaning the awaited state was reached.
	 */
	private static final int TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING = 0;
	/**
	 * Message code asking a Handler to start another polling pass.
	 */
	private static final int TAG_GetWeCareBoxIDSubFragment1_WAIT4THREAD = 1;

	// PREDEFINED_CONSTANTS_END
	// @formatter:off

	// Customized Widget
	private LinearLayout ll_1;
	private LinearLayout ll_11;
	private ListView lv_111;
	private LinearLayout ll_12;
	private VerticalScrollTextView tv_121;
	private LinearLayout ll_2;
	private TextView tv_21;
	private TextView tv_next;

	/**
	 * Rows for the list, or null when the data service has no box array; MyAdaptor reads this
	 * field directly on every count and bind.
	 */
	private List<HashMap<String, Object>> mRecords;
	private MyAdaptor mAdaptor;

	private Context context;
	private OnClickSubFrame1NextListener mListener; // Interface to communicate with the hosting activity

	public boolean isBackpressEnabled = true;  // Back press is allowed by the hosting activity only while true
	/**
	 * Whether mobile data was on at setup; mobile data is only switched back on when this is true.
	 */
	private boolean isMobileDataEnabled = false;

	/**
	 * Snapshots of Wifi state taken once in onActivityCreated. Later clicks and
	 * restoreNetworkConnection use these values, not the current state.
	 */
	private boolean isWifiEnabled = true;
	private boolean isWifiConnected = true;

	/**
	 * SSID at setup. Switching is skipped when it already equals the target, either raw or wrapped
	 * in double quotes, and it is the network the run returns to afterwards.
	 */
	private String mSavedSSID;
	private String mWeCareBoxSSID;
	/**
	 * True while heading to the target network, so a confirmed connection starts the HTTP fetch;
	 * false on the way back, so a confirmed connection ends the run.
	 */
	private boolean mNeedGetResponse;

	private int mNetworkConnectionType;

	private MyWifiUtility mWifiAdmin;
	private String mUrlPath = "http://192.168.1.1:8080/?action=getid";
	/**
	 * Set by the fetch thread so the progress dialog's cancel can disconnect an in-flight request
	 * from the main thread.
	 */
	private HttpURLConnection mHttpURLConnection = null;

	/**
	 * Each counter is reset only at the start of its own phase: refresh and connect counts when
	 * Wifi comes up, connection checks on a successful connect call.
	 */
	private int mCountRefreshWifi = 0;
	private int mCountConnectingWifi = 0;
	private int mCountCheckWifiConnection = 0;
	/**
	 * Passes runnableDelay has completed since startThreadDelay.
	 */
	private int mCountWaiting = 0;

	private LocalUserDataService mLocalUserDataService;
	// @formatter:on
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onCreateView");
		View view = inflater.inflate(R.layout.get_wecareboxid_subframe1, null);
		context = getActivity();
		// Created here because onActivityCreated and every later step read config, theme and
		// records from it.
		mLocalUserDataService = new LocalUserDataService(context);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views must be bound before setListeners attaches handlers to them.
		setContents();
		setListeners();
		isMobileDataEnabled = MyNetworkUtility.getMobileDataStatus(context, "getMobileDataEnabled");
		mNetworkConnectionType = MyNetworkUtility.getConnectedType(context);
		switch (mNetworkConnectionType) {
		// On Wifi, mobile data is turned off if it was on, and onDestroy turns it back on. The
		// missing break only falls into the empty default.
		case ConnectivityManager.TYPE_WIFI:
			if (isMobileDataEnabled)
				MyNetworkUtility.setMobileDataStatus(context, false);
		default:
			break;
		}

		mWifiAdmin = new MyWifiUtility(context);
		mWifiAdmin.refresh();

		// These three reads decide, at click time and when restoring, whether to enable Wifi,
		// cycle it off and on, or return to this SSID.
		isWifiEnabled = mWifiAdmin.getWifiManager().isWifiEnabled();
		isWifiConnected = mWifiAdmin.isWifiConnected();
		mSavedSSID = mWifiAdmin.getSSID();

		// Reloaded again on each Next click, since selectSSID may have changed the config.
		mWeCareBoxSSID = mLocalUserDataService.mPersonalConfig.ssid_wecare_box;
		mNeedGetResponse = false;

		mCountRefreshWifi = 0;
		// Buttons start enabled; onStart applies this to the views.
		isBackpressEnabled = true;
	}

	public void onAttach(Activity activity) {
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onAttach");
		super.onAttach(activity);
		// Make sure that container activity implement the callback interface
		try {
			// Fails at attach time, so the later mListener calls never reach a host without the
			// callbacks.
			mListener = (OnClickSubFrame1NextListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnClickSubFrame1NextListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onStart");
		// Reloads stored records and reapplies the button state each time the fragment starts
		// again.
		displayWeCareBoxIDInfo();
		refreshDisplay(isBackpressEnabled);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts mobile data back only if it was on at setup, covering runs that ended without the
		// restore step doing so.
		if (isMobileDataEnabled)
			MyNetworkUtility.setMobileDataStatus(context, true);
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onDetach");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onSaveInstanceState");
	}

	public void setContents() {
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----setContents");
		// Lookups go through the activity, so each id must be unique in the activity's whole view
		// tree or the first match is taken.
		ll_1 = (LinearLayout) getActivity().findViewById(R.id.ll_1);
		ll_11 = (LinearLayout) getActivity().findViewById(R.id.ll_11);
		lv_111 = (ListView) getActivity().findViewById(R.id.lv_111);
		ll_12 = (LinearLayout) getActivity().findViewById(R.id.ll_12);
		tv_121 = (VerticalScrollTextView) getActivity().findViewById(R.id.tv_121);

		ll_2 = (LinearLayout) getActivity().findViewById(R.id.ll_2);
		tv_21 = (TextView) getActivity().findViewById(R.id.tv_21);
		tv_next = (TextView) getActivity().findViewById(R.id.tv_next);
		
		// The scrolling log panel is only visible with the debug flag set, though the flow writes
		// to it either way.
		if (!mLocalUserDataService.mPersonalConfig.isDebug_flag())	{
			ll_12.setVisibility(View.GONE);
		}
		else	{
			ll_12.setVisibility(View.VISIBLE);
		}
	}

	public void setListeners() {
		// Cancel button: hands control back to the host through OnCancelSubFrame1.
		tv_21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----tv_next:onClick");
				mListener.OnCancelSubFrame1();
			}
		});
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----tv_next:onClick");

				// Buttons stay disabled until some branch ends the run with refreshDisplay(true).
				// Clearing the cancel flag lets the Handlers accept messages again after an
				// earlier cancelled run.
				refreshDisplay(false);
				mFlag_Cancelled = false;
				mWeCareBoxSSID = mLocalUserDataService.mPersonalConfig.ssid_wecare_box;
				if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
					mNeedGetResponse = true;
					// Records a start timestamp under the key TestingResult in shared preferences.
					mLocalUserDataService.writeStringKeyToSharePreference("TestingResult", "Start", MyTimeUtility.getCurrentTime());
					startLogging();
					showProgressingDialog2(context.getResources().getString(R.string.info_wecarebox_retrieve_inprogress));

					// Already on the target SSID, raw or quoted, or a target of direct means
					// fetching at once. Otherwise Wifi is enabled if it was off at setup, or first
					// cycled off when it was on, so connecting always starts from the
					// enabled-state handler.
					if (mSavedSSID.equals(mWeCareBoxSSID) 
							|| mSavedSSID.equals("\"" + mWeCareBoxSSID + "\"")
							|| mWeCareBoxSSID.equals("direct")
							)
					{
						// if mSavedSSID==mWeCareBoxSSID then call http directly
						tv_121.append("Direct retrieving records ...");
						tv_121.updateUI();
						startThreadGetResponse();
					} else {
						if (!isWifiEnabled)  
							startThreadEnableWifi();
						else
							startThreadDisableWifi();							
					}
				} else {
					// Debug mode lets the user pick the SSID first, and selectSSID then runs the
					// same routing without a progress dialog.
					selectSSID();
				}
			}
		});
		lv_111.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG_GetWeCareBoxIDSubFragment1, "-----onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	// @formatter:on
	// CUSTOMIZED_FUNCTIONS_START

	private Runnable runnableGetResponse = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG_GetWeCareBoxIDSubFragment1, "runnableGetResponse");
			// Runs on its own thread; the result goes back through mHandlerGetResponse so all view
			// updates happen on the main thread.
			Message r_msg = new Message();
			HttpURLConnection r_connection = null;
			try {
				URL url = new URL(mUrlPath);
				r_connection = (HttpURLConnection) url.openConnection();
				mHttpURLConnection = r_connection;
				// Five-second connect and read limits bound how long the progress dialog waits
				// before the exception branch runs.
				r_connection.setConnectTimeout(5000);
				r_connection.setReadTimeout(5000);
				r_connection.setRequestMethod("GET");
				r_connection.connect();
				if (r_connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = r_connection.getInputStream();
					StringBuffer b = new StringBuffer();
					// Reads one byte at a time and casts each to a char, so the reply is taken as
					// single-byte text; the loop stops at end of stream.
					while (true) {
						int ch = is.read();
						if (ch == -1)
							break;
						b.append((char) ch);
					}
					is.close();
					// Every outcome (body read, non-OK status, exception) is sent with code 1000,
					// so the handler can tell them apart only by the string.
					r_msg.what = 1000;
					r_msg.obj = b.toString();
					mHandlerGetResponse.sendMessage(r_msg);
				} else {
					// non-OK response: fall back to the default box info
					r_msg.what = 1000;
					r_msg.obj = mTempResponse1;
					mHandlerGetResponse.sendMessage(r_msg);
				}
			} catch (Exception e) {
				// Any failure, including the disconnect made by cancelling, lands here and sends
				// mTempResponse2.
				r_msg.what = 1000; 
				r_msg.obj = mTempResponse2;
				mHandlerGetResponse.sendMessage(r_msg);
				e.printStackTrace();
			} finally {
				// Runs after the message is queued; disconnect is skipped when openConnection
				// itself threw.
				if (r_connection != null)
					r_connection.disconnect();
			}
		}

	};
	/**
	 * Fixed reply in the same key=value form that proceedResponse parses, sent when the status is
	 * not HTTP_OK.
	 */
	public String mTempResponse1 = "wecarebox_id = 88888888, wecarebox_name=default, prod_release=1.0,prod_date = 2015724,prod_time = 1040,hw_ver = 1011.1,firmware_ver = 1011.2";
	/**
	 * Same form, sent when the request throws.
	 */
	public String mTempResponse2 = "wecarebox_id = 99999999, wecarebox_name=default, prod_release=1.0,prod_date = 2015724,prod_time = 1040,hw_ver = 1011.1,firmware_ver = 1011.2";

	private Handler mHandlerGetResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Log.d(TAG_GetWeCareBoxIDSubFragment1, "mHandlerGetResponse");
			// A cancelled run ignores late replies from threads still in flight.
			if (mFlag_Cancelled)
				return;

			if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
				// Keeps the progress dialog up, reusing the open instance if there is one, while
				// the reply is processed and the network restored.
				showProgressingDialog2(context.getResources().getString(R.string.info_wecarebox_retrieve_inprogress));
			}
			switch (msg.what) {
			
			case 1000: {
				tv_121.append("end: " + MyTimeUtility.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
				tv_121.updateUI();
				tv_121.append("HTTP_OK "  + String.valueOf(HttpURLConnection.HTTP_OK) );
				tv_121.updateUI();
				tv_121.append(MyCodeDef.errnoToString(1000));
				tv_121.updateUI();
				tv_121.append((String) msg.obj);
				tv_121.updateUI();
				// [WARNING] proceedResponse() result is reused by
				//	calling saveWeCareBoxIDInfo(),          which inserts parsed data  into DB,
				//  calling displayWeCareBoxIDInfo()        which displays parsed data.

				boolean r_result = proceedResponse((String) msg.obj);

				tv_121.append("proceedResponse done, " + String.valueOf(r_result));
				tv_121.updateUI();

				// Must follow proceedResponse: saveWeCareBoxIDInfo reads back the file
				// proceedResponse wrote, and displayWeCareBoxIDInfo then shows what the save put
				// into the database.
				saveWeCareBoxIDInfo();
				displayWeCareBoxIDInfo();

				// 0 means the network is already back and the run ends here. 1 means a delayed
				// switch back to the saved Wifi was started, and mHandleCheckWifiConnection ends
				// the run and calls OnClickSubFrame1Next when it reconnects.
				int r_restore_result = restoreNetworkConnection();
				switch (r_restore_result) {
				case 0:
					
					if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
						dismissProgressingDialog();
					}
					else	{
						refreshDisplay(true);
					}
					mListener.OnClickSubFrame1Next();
					break;
				default:
					break;
				}

				break;
			}
			 
			// Error path: the dialog is shown only when restoring finished at once; otherwise the
			// reconnect flow ends the run without it.
			case 1001: {
				
				tv_121.append(MyCodeDef.errnoToString(1001));
				tv_121.updateUI();
				tv_121.append("Error in retrieving!");
				tv_121.updateUI();
				tv_121.append((String) msg.obj);
				tv_121.updateUI();
				
				if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
					dismissProgressingDialog();
					int r_restore_result = restoreNetworkConnection();
					switch (r_restore_result)	{
					case 0:
						String str_error = "Error in retrieving!\n" + (String) msg.obj + ", " 
								+ MyCodeDef.errnoToString(1001);
						showMessageDialog(str_error, false);
						break;
					default:
						break;
					}
				}	
				else	{
					restoreNetworkConnection();
				}
				break;
			}
			// Codes other than 1000 and 1001 take the same error path, logging the received code.
			default: {
				
				tv_121.append(MyCodeDef.errnoToString(msg.what));
				tv_121.updateUI();
				tv_121.append("Error in retrieving!");
				tv_121.updateUI();
				tv_121.append((String) msg.obj);
				tv_121.updateUI();
				
				if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
					dismissProgressingDialog();
					int r_restore_result = restoreNetworkConnection();
					switch (r_restore_result)	{
					case 0:
						String str_error = "Error in retrieving!\n" + (String) msg.obj + ", " 
								+ MyCodeDef.errnoToString(1002);
						showMessageDialog(str_error, false);
						break;
					default:
						break;
					}
				}	
				else	{
					restoreNetworkConnection();
				}
				break;
			}
			}
		}
	};

	public void startThreadGetResponse() {
		
		// Logs the target and start time, then fetches on a new thread only when the data service
		// is online and a network is present; otherwise the run ends here with the buttons
		// re-enabled and a message shown.
		tv_121.append("URL=" + mUrlPath );
		tv_121.updateUI();
		tv_121.append("start: " + MyTimeUtility.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
		tv_121.updateUI();

		if (!mLocalUserDataService.isoffline && MyHttpUtility.hasNetwork(context)){
			new Thread(runnableGetResponse).start();
		}	
		else	{
			
			tv_121.append("oops, offline or no network connection");
			tv_121.updateUI();
			tv_121.append("<eof>");
			tv_121.updateUI();
			
			refreshDisplay(true);
			dismissProgressingDialog();
			String str_message = "Oops, offline or no network connection. Something Wrong?"; 
			showMessageDialog(str_message, false);
		}	
	}

	//
	// displayWeCareBoxIDInfo
	//
	public void displayWeCareBoxIDInfo() {
		// On a null or empty list the earlier adapter, if any, stays in place; otherwise a new
		// MyAdaptor is made each time instead of notifying the old one.
		mRecords = getData1();
		if (mRecords != null && mRecords.size() > 0) {
			mAdaptor = new MyAdaptor(context);
			lv_111.setAdapter(mAdaptor);
		}
	}

	// selectSSID()
	private void selectSSID() {

		// Debug-only SSID picker, with choices taken from a string array resource.
		final String[] str_ssid = getResources().getStringArray(R.array.zalrelix_ssids);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.info_ssid);

		builder.setItems(str_ssid, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWeCareBoxSSID = str_ssid[which];
				// Saved to the config and database, so the next Next click, which reloads
				// ssid_wecare_box, starts from this choice.
				mLocalUserDataService.mPersonalConfig.ssid_wecare_box = str_ssid[which];
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
				mLocalUserDataService.updateDB();
				
				startLogging();
				mNeedGetResponse = true;

				// With neither Wifi nor mobile connected at setup, direct has no network to use,
				// so the run ends without fetching.
				if ( mNetworkConnectionType != ConnectivityManager.TYPE_WIFI
						&& mNetworkConnectionType != ConnectivityManager.TYPE_MOBILE
						&& mWeCareBoxSSID.equals("direct"))
						{
					//direct not possible
					tv_121.append("Cannot direct retrieve records!");
					tv_121.updateUI();
					tv_121.append("<eof>");
					tv_121.updateUI();
					refreshDisplay(true);
				}
				else {	
					
				
					if (mSavedSSID.equals(mWeCareBoxSSID) 
							|| mSavedSSID.equals("\"" + mWeCareBoxSSID + "\"")
							|| mWeCareBoxSSID.equals("direct")) {

						// call http directly
						tv_121.append("Direct retrieving records ...");
						tv_121.updateUI();
	
						startThreadGetResponse();
					} else {
	
						if (!isWifiEnabled)
							startThreadEnableWifi();
						else
							startThreadDisableWifi();
					}
				}
			}
		}); 

		// setOnCancelListener
		builder.setOnCancelListener((new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {

				// Dismissing the picker ends the run and re-enables the buttons.
				refreshDisplay(true);
				tv_121.append("selectSSID, onCancel");
				tv_121.updateUI();
			}
		}));

		builder.show().setCanceledOnTouchOutside(true);
	}

	/**
	 * One pass of the wait: sleep one second, then ask mHandlerDelay either for another pass or to
	 * begin the switch back.
	 */
	private Runnable runnableDelay = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG_GetWeCareBoxIDSubFragment1, "runnableDelay");
			try {
				Thread.currentThread().sleep(1000L);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			// The check uses the count before this pass's increment. With delay 3, the passes
			// seeing 0, 1 and 2 ask for more and the pass seeing 3 triggers the restore, about
			// four seconds in all.
			if (mCountWaiting < mDelayTime)
				mHandlerDelay.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_WAIT4THREAD);
			else
				mHandlerDelay.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING);

			mCountWaiting++;
		}
	};

	/**
	 * Used by restoreNetworkConnection before switching back to the saved Wifi.
	 */
	public void startThreadDelay(int delay) {
		
		tv_121.append("Waiting " + delay + " seconds");
		tv_121.updateUI();
		mDelayTime = delay;
		mCountWaiting = 0;
		new Thread(runnableDelay).start();
	}

	private Handler mHandlerDelay = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG_GetWeCareBoxIDSubFragment1, "mHandlerDelay::handleMessage");
			if (mFlag_Cancelled)
				return;

			switch (msg.what) {

			// Reuses the disable, enable, connect and check chain that reached the target, now
			// aimed at the saved SSID.
			case (TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING):
				// switch back to the previously saved Wifi
				mWeCareBoxSSID = mSavedSSID;
				// Makes the connection check end the run instead of fetching again.
				mNeedGetResponse = false;
				tv_121.append("Restore Wifi (" + mWeCareBoxSSID + ")");
				tv_121.updateUI();
				startThreadDisableWifi();

				break;
			case (TAG_GetWeCareBoxIDSubFragment1_WAIT4THREAD):
			default:
				// WAIT4THREAD and any unknown code start another one-second pass.
				new Thread(runnableDelay).start();
				break;
			}
		}
	};
	// @formatter:on
	//
	// Store Variables
	private int mDelayTime = 0;
	/**
	 * Set by removeThreads; the next showMessageDialog call clears it and drops that one message.
	 */
	private boolean mFlag_RemoveThreads = false;
	/**
	 * Set by cancelling the progress dialog and cleared by the next Next click; every Handler
	 * returns early while it is set.
	 */
	private boolean mFlag_Cancelled = false;

	// @formatter:off
	//
	// showMessageDialog()
	//
	public void showMessageDialog(int msgid, boolean flag) {
		// Resolves a string resource and forwards to the String overload.
		String message = getString(msgid);
		showMessageDialog(message, flag);
	}

	public void showMessageDialog(String message, boolean flag) {
		// When not suppressed, the message is shown only outside debug mode, through the host
		// activity.
		if (mFlag_RemoveThreads == true) {
			mFlag_RemoveThreads = false;
			return;
		} else if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			((GetWeCareBoxIDMainActivity) context).showMessageDialog(message, flag);
		}
		return;
	}

	//
	// removeThreads()
	//
	public void removeThreads() {

		// Removes any queued posts of each runnable from its Handler and arms mFlag_RemoveThreads
		// to suppress the next message dialog.
		mFlag_RemoveThreads = true;

		if (mHandlerCheckWifiDisableStatus != null) {
			mHandlerCheckWifiDisableStatus.removeCallbacks(runnableCheckWifiDisableStatus);
		}
		if (mHandlerCheckWifiEnableStatus != null) {
			mHandlerCheckWifiEnableStatus.removeCallbacks(runnableCheckWifiEnableStatus);
		}

		if (mHandleCheckWifiConnection != null) {
			mHandleCheckWifiConnection.removeCallbacks(runnableCheckWifiConnection);
		}
		if (mHandlerRefreshWifi != null) {
			mHandlerRefreshWifi.removeCallbacks(runnableRefreshWifi);
		}
		if (mHandlerDelay != null)
			mHandlerDelay.removeCallbacks(runnableDelay);
	}

	//
	// getData1()
	//
	private List<HashMap<String, Object>> getData1() {
		// Returns null when the service has no box array; otherwise one map per box, whose
		// wecarebox_info value holds its seven fields one name=value per line.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (mLocalUserDataService.mWeCareBoxes == null) {
			list = null;

		} else {
			for (int i = 0; i < mLocalUserDataService.mWeCareBoxes.length; i++) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				String str_wecarebox_info = new String();
				
				str_wecarebox_info = "wecarebox_id=" + mLocalUserDataService.mWeCareBoxes[i].wecarebox_id + "\n" 
						+ "wecarebox_name=" + mLocalUserDataService.mWeCareBoxes[i].wecarebox_name + "\n" 
						+ "prod_release=" + mLocalUserDataService.mWeCareBoxes[i].prod_release + "\n"
						+ "prod_date=" + mLocalUserDataService.mWeCareBoxes[i].prod_date + "\n" 
						+ "prod_time=" + mLocalUserDataService.mWeCareBoxes[i].prod_time + "\n" 
						+ "hw_ver=" + mLocalUserDataService.mWeCareBoxes[i].hw_ver + "\n" 
						+ "firmware_ver=" + mLocalUserDataService.mWeCareBoxes[i].firmware_ver;
				map.put("wecarebox_info", str_wecarebox_info);
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * One check: reports success at once, otherwise sleeps a second and asks for another check.
	 */
	private Runnable runnableCheckWifiConnection = new Runnable() {
		@Override
		public void run() {
			
			Log.d(TAG_GetWeCareBoxIDSubFragment1, "runnableCheckWifiConnection");

			if (mWifiAdmin.isWifiConnected())
				mHandleCheckWifiConnection.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING);
			else {
				try {
					Thread.currentThread().sleep(1000L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				mHandleCheckWifiConnection.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_WAIT4THREAD);
			}
		}
	};

	/**
	 * On success it logs the address details, confirms through MyNetworkUtility, and then either
	 * starts the fetch or, on the way back, ends the run.
	 */
	private Handler mHandleCheckWifiConnection = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_GetWeCareBoxIDSubFragment1, "mHandleCheckWifiConnection");
			if (mFlag_Cancelled)
				return;
			
			switch (msg.what) {
			case (TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING):

				tv_121.append("Wifi (" + mWeCareBoxSSID + ") Connected" );
				tv_121.updateUI();

				// Refreshed so the IP and DHCP values logged below belong to the new connection.
				mWifiAdmin.refresh();

				// IP
				String str_wifi = "IP:" + MyWifiUtility.intToIp(mWifiAdmin.getIpAddress());
				tv_121.append(str_wifi);
				tv_121.updateUI();
				DhcpInfo dhcpInfo = mWifiAdmin.getDhcpInfo();
				
				tv_121.append("DHCP gateway: " + MyWifiUtility.intToIp(dhcpInfo.gateway));
				tv_121.updateUI();
				tv_121.append("DHCP netmask: " + MyWifiUtility.intToIp(dhcpInfo.netmask));
				tv_121.updateUI();
				tv_121.append("DHCP ipaddress: " + MyWifiUtility.intToIp(dhcpInfo.ipAddress));
				tv_121.updateUI();
						
				// A second check through the connectivity helper; while it disagrees the check
				// repeats without counting toward the limit.
				if (!MyNetworkUtility.isWifiConnected(context)) {
					
					tv_121.append("Checking Wifi (" + mWeCareBoxSSID + ") connection");
					tv_121.updateUI();
					new Thread(runnableCheckWifiConnection).start();
				} else {
	
					tv_121.append("Wifi (" + mWeCareBoxSSID + ") Connected");
					tv_121.updateUI();
					if (mNeedGetResponse) {
						tv_121.append("Start retrieving ...");
						tv_121.updateUI();						
						startThreadGetResponse();
												
					} else 
					{						
						tv_121.append("<eof>");
						tv_121.updateUI();

						if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
							dismissProgressingDialog();
						}
						// End of the trip back to the saved Wifi: releases the dialog and buttons
						// and notifies the host.
						if (isMobileDataEnabled)
							MyNetworkUtility.setMobileDataStatus(context, true);
						refreshDisplay(true);
						mListener.OnClickSubFrame1Next();
					}
				}

				break;

			default: {
				
				// The counter is reset to 0 on each successful connect call, so up to forty repeat
				// checks run, about a second apart, before the run fails.
				if (mCountCheckWifiConnection < MAX_COUNT_CHECKING_WIFI_CONNECTION) {
					
					tv_121.append("Checking Wifi (" + mWeCareBoxSSID + ") connection");
					tv_121.updateUI();
					new Thread(runnableCheckWifiConnection).start();
					mCountCheckWifiConnection++;
				} else {
					
					tv_121.append("Wifi (" + mWeCareBoxSSID + ") connection failrue after " + mCountCheckWifiConnection + " times");
					tv_121.updateUI();
					String tmp_message = context.getString(R.string.info_txt_testbox) + "(" + mWeCareBoxSSID + ")" 
							+ context.getString(R.string.info_txt_connection_failure) + ", " 
							+ context.getString(R.string.info_txt_tried) + mCountCheckWifiConnection + "!";
					finishWithError(tmp_message);
				}

				break;
			}
			}
		}
	};

	public void startLogging()	{
		// setText replaces the previous run's log; later lines are appended.
		tv_121.setText("start");
		tv_121.updateUI();
		switch (mNetworkConnectionType) {
		case ConnectivityManager.TYPE_MOBILE:
			tv_121.append("current connection TYPE_MOBILE");
			tv_121.updateUI();
			// Mobile data is turned off only if it was on at setup; onDestroy or
			// restoreNetworkConnection turns it back on.
			if (!mWeCareBoxSSID.equals("direct")) {
				tv_121.append("disabling MOBILE_DATA");
				tv_121.updateUI();
				if (isMobileDataEnabled)
					MyNetworkUtility.setMobileDataStatus(context, false);
			}
			break;
		case ConnectivityManager.TYPE_WIFI:
			tv_121.append("current connection TYPE_WIFI");
			tv_121.updateUI();
			tv_121.append("Current wifi SSID=" + mSavedSSID);
			tv_121.updateUI();
			break;
		default:
			tv_121.append("current connection NONE");
			tv_121.updateUI();
			break;
		}
		tv_121.append("User specified connection=" + mWeCareBoxSSID);
		tv_121.updateUI();		
	}
	
	/**
	 * false locks both buttons and back press for the length of a run; true releases them. Colours
	 * come from the theme so enabled and disabled states differ.
	 */
	public void refreshDisplay(boolean flag) {
		
		if (isBackpressEnabled != flag) {
			isBackpressEnabled = flag;
		}
		ll_11.setBackground(getResources().getDrawable(R.color.transparent));
		ll_12.setBackground(getResources().getDrawable(R.color.transparent));
		tv_21.setEnabled(flag);
		tv_21.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		if (flag == true)
			tv_21.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		else
			tv_21.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		tv_next.setEnabled(flag);
		tv_next.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		if (flag == true)
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		else
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));

	}

	/**
	 * Appends a marker and saves the log panel text under a fixed file name.
	 */
	public void write2LogFile() {
		if (tv_121 != null) {
			
			tv_121.append("Writing to log file.");
			tv_121.updateUI();
			tv_121.invalidate();
			tv_121.write2LogFile("GetWeCareBoxIDSubFragment1.log");
		}
	}

	//
	// restoreNetworkConnection()
	//
	public int restoreNetworkConnection() {
		// Returns 0 when the network is back at once and 1 when a three-second wait and a
		// reconnect to the saved SSID were started; callers show end dialogs and notify the host
		// only on 0.
		int iResult = 0;
		if (mWeCareBoxSSID.equals("direct")) {
			
			tv_121.append("Used direct connection");
			tv_121.updateUI();
			tv_121.append("<eof>");
			tv_121.updateUI();
			refreshDisplay(true);
		} else
		if (mSavedSSID.equals(mWeCareBoxSSID) 
				|| mSavedSSID.equals("\"" + mWeCareBoxSSID + "\"")) {
			
			// Nothing was switched, so there is nothing to undo.
			tv_121.append("mSavedSSID=" + mSavedSSID + ",mWeCareBoxSSID=" + mWeCareBoxSSID );
			tv_121.updateUI();
			tv_121.append("<eof>");
			tv_121.updateUI();
			refreshDisplay(true);
		} else {
			// 1.when wifi was connected before then wait and switch back to it
			if (this.isWifiEnabled && this.isWifiConnected && mSavedSSID != null && !mSavedSSID.equals("NULL")) {
				// A saved SSID of NULL counts as no earlier connection.
				startThreadDelay(3);
				iResult = 1;
			} else {
				
				tv_121.append("no wifi connection before");
				tv_121.updateUI();

				// 2.when there was no wifi connection before then disable it
				
				tv_121.append("Disabling Wifi");
				tv_121.updateUI();
				// With no earlier Wifi, turning it off returns the device to its setup state.
				mWifiAdmin.disableWifi();
				// Mobile data is turned back on here. When the saved Wifi is restored instead, it is
				// turned back on once that reconnect finishes.
				if (isMobileDataEnabled) {
					
					tv_121.append("enabling MOBILE_DATA");
					tv_121.updateUI();
					MyNetworkUtility.setMobileDataStatus(context, true);
				}
				tv_121.append("<eof>");
				tv_121.updateUI();
				refreshDisplay(true);
			}
		}
		return iResult;
	}

	/**
	 * Gives the SSID list a second to change, then asks mHandlerRefreshWifi to try the connect
	 * again.
	 */
	private Runnable runnableRefreshWifi = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG_GetWeCareBoxIDSubFragment1, "runnableRefreshWifi");
			try {
				Thread.currentThread().sleep(1000L);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			mHandlerRefreshWifi.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING);
		}
	};

	private Handler mHandlerRefreshWifi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Log.d(TAG_GetWeCareBoxIDSubFragment1, "mHandlerRefreshWifi");
			if (mFlag_Cancelled)
				return;
			switch (msg.what) {
			case TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING:
			default:
				// Retries the connect after the one-second refresh sleep. A failed connect is
				// retried and any other error ends the run.
				int r_result = startThreadConnect2SSID(mWeCareBoxSSID);
				// CONNECT_WIFI_FAILURE is passed to code 2 of mHandlerCheckWifiEnableStatus, which
				// keeps retrying up to the six-attempt cap.
				if (r_result == TAG_GetWeCareBoxIDSubFragment1_CONNECT_WIFI_FAILURE)
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
				else if (r_result != TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING)
					finishWithError(context.getString(R.string.info_txt_testbox) + "(" + mWeCareBoxSSID + ")"
							+ context.getString(R.string.info_wifi_connection_failure));
				break;
			}

		}
	};

	/**
	 * Polls until Wifi reports disabled, sleeping a second between checks, with no cap on passes.
	 */
	private Runnable runnableCheckWifiDisableStatus = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG_GetWeCareBoxIDSubFragment1, "runnableCheckWifiDisableStatus");
			if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED)
				mHandlerCheckWifiDisableStatus.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING);
			else {
				try {
					Thread.currentThread().sleep(1000L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				mHandlerCheckWifiDisableStatus.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_WAIT4THREAD);
			}
		}
	};

	private Handler mHandlerCheckWifiDisableStatus = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG_GetWeCareBoxIDSubFragment1, "mHandlerCheckWifiDisableStatus");
			if (mFlag_Cancelled)
				return;
			switch (msg.what) {
			case (TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING):
				
				tv_121.append("Wifi is disabled");
				tv_121.updateUI();
				// Once off, Wifi is turned on again, which leads to the connect step.
				startThreadEnableWifi();
				break;
			case (TAG_GetWeCareBoxIDSubFragment1_WAIT4THREAD):
			default:
				
				tv_121.append("Checking Wifi state");
				tv_121.updateUI();
				new Thread(runnableCheckWifiDisableStatus).start();
				break;
			}
		}
	};

	//
	// startThreadDisableWifi()
	//
	public void startThreadDisableWifi() {
		
		tv_121.append("Disabling Wifi ");
		tv_121.updateUI();
		// Cycling Wifi off first means the connect step always runs from
		// mHandlerCheckWifiEnableStatus on a fresh enable, which also resets the retry budgets.
		mWifiAdmin.disableWifi();
		new Thread(runnableCheckWifiDisableStatus).start();
	}

	/**
	 * Polls until Wifi reports enabled, one second between checks, with no cap on passes.
	 */
	private Runnable runnableCheckWifiEnableStatus = new Runnable() {
		@Override
		public void run() {

			Log.d(TAG_GetWeCareBoxIDSubFragment1, "runnableCheckWifiEnableStatus");

			if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED)
				mHandlerCheckWifiEnableStatus.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING);
			else {
				try {
					Thread.currentThread().sleep(1000L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				mHandlerCheckWifiEnableStatus.sendEmptyMessage(TAG_GetWeCareBoxIDSubFragment1_WAIT4THREAD);
			}
		}
	};

	/**
	 * Code 0 means Wifi came up, so connecting starts; code 2 retries a failed connect at once;
	 * other codes poll the state again.
	 */
	private Handler mHandlerCheckWifiEnableStatus = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG_GetWeCareBoxIDSubFragment1, "mHandlerCheckWifiEnableStatus");
			if (mFlag_Cancelled)
				return;
			switch (msg.what) {
			case (TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING):
			{
				
				tv_121.append("Wifi is enabled");
				tv_121.updateUI();
				
				// The connect-attempt and refresh budgets are reset only here, when Wifi has just come up.
				mCountConnectingWifi = 0;
				mCountRefreshWifi = 0;
				tv_121.append("Start to connect Wifi (" + mWeCareBoxSSID + ")");
				tv_121.updateUI();
				int r_result = startThreadConnect2SSID(mWeCareBoxSSID);
				
				switch (r_result)	{
				// Wifi dropped again between the state check and the connect call.
				case TAG_GetWeCareBoxIDSubFragment1_WIFI_DISABLED:
					if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
						dismissProgressingDialog();
						int r_restore_result = restoreNetworkConnection();
						switch (r_restore_result)	{
						case 0:
							showMessageDialog("Error: Wifi is NOT enabled!", false);
							break;
						default:
							break;
						}
					}	
					else	{
						restoreNetworkConnection();
					}
					break;
				case TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI:						
					break;	
				case TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_REFRESH_WIFI:
					String tmp_str = context.getString(R.string.info_txt_testbox) + "(" 
							+ mWeCareBoxSSID + ")" 
							+ context.getString(R.string.info_wifi_connection_failure);
					if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
						dismissProgressingDialog();
						int r_restore_result = restoreNetworkConnection();
						switch (r_restore_result)	{
						case 0:
							showMessageDialog(tmp_str, false);
							break;
						default:
							break;
						}
					}	
					else	{
						restoreNetworkConnection();
					}
					break;
				case TAG_GetWeCareBoxIDSubFragment1_CONNECT_WIFI_FAILURE:
					// retry connecting
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
					break;
				default:
					break;
				}
				break;
			}
			// Each failed pass raises mCountConnectingWifi, so after the sixth failure the next
			// call returns EXCEED_MAX_COUNT_CONNECTING_WIFI and the run ends.
			case 2:
			{
				int r_result = startThreadConnect2SSID(mWeCareBoxSSID);
				switch (r_result)	{
				case TAG_GetWeCareBoxIDSubFragment1_CONNECT_WIFI_FAILURE:
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
					break;
				case TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI:
					if (!mLocalUserDataService.mPersonalConfig.isDebug_flag() ) {
						dismissProgressingDialog();
						int r_restore_result = restoreNetworkConnection();
						switch (r_restore_result)	{
						case 0:
							showMessageDialog("Cannot connect to " + mWeCareBoxSSID, false);
							break;
						default:
							break;
						}	
					}	
					else	{
						restoreNetworkConnection();
					}
					break;
				default:
					break;
				}
				break;
			}
			default:				
				tv_121.append("Checking Wifi state");
				tv_121.updateUI();
				new Thread(runnableCheckWifiEnableStatus).start();
				break;
			}
		}
	};

	//
	// startThreadEnableWifi()
	//
	public void startThreadEnableWifi() {
		
		tv_121.append("Enabling Wifi ");
		tv_121.updateUI();
		// Turns Wifi on and starts polling until the state reports enabled.
		mWifiAdmin.enableWifi();
		new Thread(runnableCheckWifiEnableStatus).start();
	}

	/* startThreadConnect2SSID
	//  return   TAG_GetWeCareBoxIDSubFragment1_WIFI_DISABLED
	//           TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI
	//           TAG_GetWeCareBoxIDSubFragment1_CONNECT_WIFI_FAILURE
	//           TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_REFRESH_WIFI
	//           TAG_GetWeCareBoxIDSubFragment1_DO_NOTHING
	*/
	public int startThreadConnect2SSID(String ssid) {

		int r_need_handle_wifi_error /*reasons*/ = 0; 
		
		// 0 is also returned when work goes on in the background (a connection check or a rescan
		// was started), so 0 means nothing for the caller to do, not success.
		if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED)
		{
			mWifiAdmin.refresh();
			WifiConfiguration tmp_wificonfig = mWifiAdmin.getWifiConfigurationBySSID(ssid);
			// Only this one SSID literal gets a configuration created on the spot; any other SSID
			// must already be configured or appear after a rescan.
			if (tmp_wificonfig == null && ssid.equals("WeCare.me")) {
				tmp_wificonfig = mWifiAdmin.createWeCareSSID();
				
				tv_121.append("Created WeCare SSID =" + ssid);
				tv_121.updateUI();
			}

			if (tmp_wificonfig != null) {
				// With the count at 0 to 5 a call tries to connect; six failures raise it to 6,
				// and the seventh call returns EXCEED_MAX_COUNT_CONNECTING_WIFI.
				if (mCountConnectingWifi < MAX_COUNT_CONNECTING_WIFI) {
					
					tv_121.append("Connecting Wifi (" + ssid + ")" );
					tv_121.updateUI();
										
					if (mWifiAdmin.connectWifiByConfig(tmp_wificonfig)) {
						
						tv_121.append("Connecting OK");
						tv_121.updateUI();
						// Gives the new connection its full budget of checks.
						mCountCheckWifiConnection = 0;
						new Thread(runnableCheckWifiConnection).start();
					} else {
						
						tv_121.append("Connecting Failure, " + mCountConnectingWifi);
						tv_121.updateUI();
						mCountConnectingWifi++;
						r_need_handle_wifi_error = TAG_GetWeCareBoxIDSubFragment1_CONNECT_WIFI_FAILURE;
					}
				} else {
					
					tv_121.append("Cannot connect to " + ssid + " after " + mCountConnectingWifi + " tries");
					tv_121.updateUI();
				
					r_need_handle_wifi_error = TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI;
				}
			} else {
				// SSID not found yet: refresh and retry
				if (mCountRefreshWifi < MAX_COUNT_REFRESH_WIFI) {
					
					tv_121.append("SSID=" + ssid + " not found, Refreshing (" + mCountRefreshWifi + ")");
					tv_121.updateUI();
					// The rescan thread calls back into this method through mHandlerRefreshWifi,
					// so this path returns 0 while the loop runs.
					mCountRefreshWifi++;
					new Thread(runnableRefreshWifi).start();
				} else {
					
					tv_121.append("Wifi (" + ssid + ") NOT found after " + mCountRefreshWifi + " refreshes!");
					tv_121.updateUI();
					r_need_handle_wifi_error = TAG_GetWeCareBoxIDSubFragment1_EXCEED_MAX_COUNT_REFRESH_WIFI;
					// The counter keeps growing past the limit. Every later call therefore returns
					// EXCEED_MAX_COUNT_REFRESH_WIFI until the next Wifi enable resets
					// mCountRefreshWifi.
					mCountRefreshWifi++;
				}
			}
		}
		else	{
			tv_121.append("Error: Wifi is NOT enabled!");
			tv_121.updateUI();
			r_need_handle_wifi_error = TAG_GetWeCareBoxIDSubFragment1_WIFI_DISABLED;
		}		
		return r_need_handle_wifi_error;
	}

	/**
	 * Created lazily and reused until dismissProgressingDialog drops it.
	 */
	protected MyProgressingDialog mMyProgressingDialog = null;

	private void showProgressingDialog2(String message)	{
		if (mMyProgressingDialog == null)	{
			mMyProgressingDialog = new MyProgressingDialog(context);
		}
	    mMyProgressingDialog.setCancelable(true);
		// Cancelling disconnects any open HTTP request, stops the running flow, shows a toast and
		// re-enables the buttons.
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
				// Makes every Handler ignore messages still arriving from threads already running.
				mFlag_Cancelled = true;
				refreshDisplay(true);
				if (mHttpURLConnection != null) {
					mHttpURLConnection.disconnect();
					mHttpURLConnection = null;
				}
				if(mHandlerCheckWifiDisableStatus != null)
					mHandlerCheckWifiDisableStatus.removeCallbacks(runnableCheckWifiDisableStatus);			
				if(mHandlerCheckWifiEnableStatus != null)
					mHandlerCheckWifiEnableStatus.removeCallbacks(runnableCheckWifiEnableStatus);
				if(mHandleCheckWifiConnection != null)
					mHandleCheckWifiConnection.removeCallbacks(runnableCheckWifiConnection);			
				if(mHandlerRefreshWifi != null)
					mHandlerRefreshWifi.removeCallbacks(runnableRefreshWifi);	
				if (mHandlerDelay != null)
					mHandlerDelay.removeCallbacks(runnableDelay);
				Toast.makeText(context, getString(R.string.info_cancel), Toast.LENGTH_LONG).show();				
			}
		});
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(message);
    }	
    
	/**
	 * Shared end for failures: the message is shown only outside debug mode and only when
	 * restoring finished at once; if a switch back to the saved Wifi starts instead, that flow
	 * ends the run without it.
	 */
	private void finishWithError(String message) {
		if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			dismissProgressingDialog();
			if (restoreNetworkConnection() == 0)
				showMessageDialog(message, false);
		} else {
			restoreNetworkConnection();
		}
	}

	private void dismissProgressingDialog()	{
		if (mMyProgressingDialog != null)	{
			mMyProgressingDialog.dismiss();
			// Cleared so the next showProgressingDialog2 builds a fresh dialog.
			mMyProgressingDialog = null;
		}
	}
	
	//
	// proceedResponse
	//
	public boolean proceedResponse(String str_response)	{

		//[IMPORTANT] take care of space
		String cleanString = str_response.replaceAll("\r|\n| ", "");;
		// Example: "wecarebox_id = 1,\r\nhw_ver = 2" becomes "wecarebox_id=1,hw_ver=2" and splits
		// into two pairs.
		String[] tmp_str1 = cleanString.split(",");
		boolean r_result = true;
		// split drops trailing empty strings, so a reply of only commas gives length 0 and lands
		// here; an empty reply gives one empty piece and fails the pair check instead.
		if (tmp_str1 == null || tmp_str1.length <= 0)	{
			MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, 
					((GetWeCareBoxIDMainActivity) getActivity()).mWeCareBoxIDFileName, 
					"tmp_str1==null || tmp_str1.length<=0");
			r_result = false;
		}
		else	{
			try {
				JSONObject r_object = new JSONObject();
				for (int j=0; j< tmp_str1.length; j++)	{							
					String[] tmp_str3 = tmp_str1[j].split("=");	
					// A piece must hold exactly one '='; "a=b=c" and "a=" both fail, and the loop
					// stops at the first bad piece.
					if (tmp_str3== null || tmp_str3.length != 2)	{
						MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, 
								((GetWeCareBoxIDMainActivity) getActivity()).mWeCareBoxIDFileName, 
								"tmp_str3==null || tmp_str3.length!=2");
						r_result = false;
						break;
					}
					else	{
						// A repeated key keeps its last value, since JSONObject.put replaces.
						r_object.put(tmp_str3[0], tmp_str3[1]);							
					}
				}
				if (r_result)	{
					String tmp_result = r_object.toString();
					// The JSON text goes to the activity's file in the log directory, which
					// saveWeCareBoxIDInfo reads back; failure notes go to the same file.
					MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, 
							((GetWeCareBoxIDMainActivity) getActivity()).mWeCareBoxIDFileName, 
							tmp_result);
				}									
			} catch (JSONException e) {
				e.printStackTrace();
				String tmp_result = "proceedResponse(): exception," + e.getMessage();
				MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, 
						((GetWeCareBoxIDMainActivity) getActivity()).mWeCareBoxIDFileName, 
						tmp_result);
				r_result = false;; 
			}
		}
		return r_result;
	}
	
	public void saveWeCareBoxIDInfo() {
		// Reads back the file proceedResponse wrote and stores its fields as one box row.
		// getString throws when any of the seven keys is missing, so the database changes only for
		// a complete record.
		String str_fullfilename = MyFileUtility.getFullFileName(context, 
				WeCareConstants.MY_SDCARD_FILEPATH_LOGS, ((GetWeCareBoxIDMainActivity) getActivity()).mWeCareBoxIDFileName);
		String str_wecareboxid = MyFileUtility.readFile(str_fullfilename);			
		if (str_wecareboxid != null && !str_wecareboxid.isEmpty())	{
			try {
				JSONObject r_jsonObject = new JSONObject(str_wecareboxid);
				if (r_jsonObject.length()>0)		{
					String str_wecarebox_id = r_jsonObject.getString("wecarebox_id");
					String str_wecarebox_name = r_jsonObject.getString("wecarebox_name");
					String str_prod_release = r_jsonObject.getString("prod_release");			
					String str_prod_date = r_jsonObject.getString("prod_date");			
					String str_prod_time = r_jsonObject.getString("prod_time");			
					String str_hw_ver = r_jsonObject.getString("hw_ver");			
					String str_firmware_ver = r_jsonObject.getString("firmware_ver");			
					WeCareBoxDB r_wecarebox = new WeCareBoxDB();
					r_wecarebox.wecarebox_id = str_wecarebox_id;
					r_wecarebox.wecarebox_name = str_wecarebox_name; 
					r_wecarebox.prod_release = str_prod_release;
					r_wecarebox.prod_date = str_prod_date;
					r_wecarebox.prod_time = str_prod_time;
					r_wecarebox.hw_ver = str_hw_ver;
					r_wecarebox.firmware_ver = str_firmware_ver;
					// Followed by refreshDB before displayWeCareBoxIDInfo reads the service's box
					// array.
					mLocalUserDataService.mWeCareBoxDBHelper.updateWeCareBox(r_wecarebox);
					mLocalUserDataService.refreshDB();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	// MyAdaptor inner class implementation
	//

	private class MyAdaptor extends BaseAdapter {
		/**
		 * Adapter over the fragment's mRecords field itself; its count and rows follow whatever
		 * that field holds.
		 */
		private LayoutInflater mInflater = null;
		private int selectedItem = -1;
		private Context mContext;

		private MyAdaptor(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// View recycling: a row is inflated once, then reused along with the ViewHolder kept
			// in its tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(mContext, R.layout.get_wecareboxid_item, null);

				holder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
				holder.ll_2 = (LinearLayout) convertView.findViewById(R.id.ll_2);
				holder.tv_21 = (TextView) convertView.findViewById(R.id.tv_21);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Theme and text are set on every bind, since a recycled row may carry another
			// position's content.
			holder.ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder));
			holder.tv_21.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal));
			holder.tv_21.setText((String) mRecords.get(position).get("wecarebox_info"));

			return convertView;
		}
	}

	// @formatter:off
	public final class ViewHolder {
		/**
		 * Row views found once at inflate time and kept as the row's tag.
		 */
		public LinearLayout ll_1;
		public LinearLayout ll_2;
		public TextView tv_21;
	}

	/**
	 * This interface must be implemented by activities that contain this fragment to allow an interaction in this fragment to be communicated to the activity and potentially other fragments contained in that activity.
	 */
	public interface OnClickSubFrame1NextListener {
		/**
		 * OnClickSubFrame1Next is called after a reply is handled and the network is back;
		 * OnCancelSubFrame1 comes from the cancel button.
		 */
		void OnClickSubFrame1Next();
		void OnCancelSubFrame1();
	}
	//
	/////////////////////////////////////////////////////////////////////////////////////////
}
