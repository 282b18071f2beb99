/*
 * Uploads a config file to a box on a Wi-Fi network by HTTP POST. The phone is first switched onto
 * the box's network, then moved back to its original network afterwards. onActivityCreated records
 * the starting state (connection type, mobile data, Wi-Fi on/off, current SSID). It then starts at
 * once in production, or after the user picks an SSID in debug mode. Each wait is a chain: a
 * worker thread checks or sleeps once, then messages a main-thread Handler, which logs to tv_4 and
 * starts the next thread, so Wi-Fi disable, enable, connect, connection check and transfer run in
 * that order. After the transfer, restoreNetworkConnection may rerun the same chain toward the
 * saved SSID with mNeedTransferConfigFile off, and the shared mStopPolling flag halts the five
 * polling handlers.
 */
package com.zalrelix.function.managebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyCodeDef;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyNetworkUtility;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.util.MyWifiUtility;
import com.zalrelix.common.widgets.VerticalScrollTextView;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class TransferConfigFileSubFragment2 extends Fragment {

	/**
	 * Created lazily by showProgressingDialog2 and nulled by dismissProgressingDialog, so a
	 * dismissed dialog is never shown again; the next show builds a new one.
	 */
	protected MyProgressingDialog mMyProgressingDialog = null;

	private static String TAG_ManageBoxSubFragment2 = "TransferConfigFileSubFragment2";
	/**
	 * WAIT4THREAD and DO_NOTHING double as mHandlerDelay message codes: 1 keeps waiting and 0 ends
	 * the wait. DO_NOTHING is also the "started fine" result of startThreadConnect2SSID.
	 */
	private static final int TAG_ManageBoxSubFragment2_WAIT4THREAD = 1;
	private static final int TAG_ManageBoxSubFragment2_DO_NOTHING = 0;
	public static final int TAG_ManageBoxSubFragment2_GOHOME = 0;
	public static final int TAG_ManageBoxSubFragment2_NEXT = 1;
	/**
	 * Negative results of startThreadConnect2SSID; each caller picks a retry path or an error path
	 * from these.
	 */
	private static final int TAG_ManageBoxSubFragment2_WIFI_DISABLED = -1;
	private static final int TAG_ManageBoxSubFragment2_EXCEED_MAX_COUNT_CONNECTING_WIFI = -2;
	private static final int TAG_ManageBoxSubFragment2_CONNECT_WIFI_FAILURE = -3;
	private static final int TAG_ManageBoxSubFragment2_EXCEED_MAX_COUNT_REFRESH_WIFI = -4;

	private MyWifiUtility mWifiAdmin;
	private int mNetworkConnectionType;
	/**
	 * SSID in use when the screen opened; at the end of the delay it is copied into mWeCareBoxSSID
	 * so the same chain reconnects to it.
	 */
	private String mSavedSSID;
	/**
	 * Target SSID, from the personal config or the debug picker; the value "direct" means transfer
	 * over whatever network is current, with no Wi-Fi switching.
	 */
	private String mWeCareBoxSSID;
	private String mConfigFileName;
	/**
	 * True on the way to the box. False on the trip back to mSavedSSID, so the connection handler
	 * then ends the flow instead of uploading again.
	 */
	private boolean mNeedTransferConfigFile;

	private OnClickSubFrame2NextListener mListener;

	private Context context;
	private LocalUserDataService mLocalUserDataService;

	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private LinearLayout ll_4;
	private LinearLayout ll_5;

	private TextView tv_1;
	private TextView tv_21;
	private TextView tv_22;
	private TextView tv_31;
	private VerticalScrollTextView tv_4;
	private TextView tv_51;

	/**
	 * Mirrors the enabled state of the tv_51 button and is set through refreshDisplay; stays false
	 * while a production transfer is running.
	 */
	public boolean isBackpressEnabled = false;

	/**
	 * Captured at start so restoreNetworkConnection can turn mobile data back on and can tell
	 * whether Wi-Fi was off or unconnected before.
	 */
	private boolean isMobileDataEnabled = false;
	private boolean isWifiEnabled = true;
	private boolean isWifiConnected = true;

	private String mUrlPath = "http://192.168.1.1:8080/?action=config";
	/**
	 * Held in a field so the progress dialog's cancel listener, on the main thread, can disconnect
	 * a transfer running on the worker thread.
	 */
	private HttpURLConnection mHttpURLConnection = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.transfer_configfile_subframe2, null);
		return view;
	}
	   /* Activity must implement this interface */
	public interface OnClickSubFrame2NextListener {
     	/**
     	 * Called to move on, either when the return trip has reconnected in production or when the
     	 * debug SSID picker is cancelled.
     	 */
     	public void OnClickSubFrame2Next();
     	/**
     	 * Called from the tv_51 button in debug mode.
     	 */
     	public void OnCancelSubFrame2();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Must be set before setContents and the other helpers, since they read colors, strings
	    // and services through it.
	    context = getActivity();

	    mLocalUserDataService = new LocalUserDataService(context);
	    if (mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			mUrlPath = "http://192.168.1.1:8080/?action=config";
	    }
	    else {
			mUrlPath = "http://192.168.1.1:8080/?action=config";
		}
	    // setContents finds widgets through the activity, so the fragment view must already be in
	    // the activity, which holds by this callback. setListeners needs tv_51, so it must come
	    // after setContents.
	    setContents();
	    setListeners();

		// Name stored under this key earlier in the flow; startThreadTransferConfigFile resolves
		// it against WeCareConstants.MY_SDCARD_FILEPATH_CONFIG.
		mConfigFileName =  mLocalUserDataService.readStringKeyFromSavedContext("ManageBoxSubFragment1_mConfigFileName");

	    //get current network connection status
   		isMobileDataEnabled = MyNetworkUtility.getMobileDataStatus(context, "getMobileDataEnabled");
   		mNetworkConnectionType = MyNetworkUtility.getConnectedType(context);
		// Only a Wi-Fi starting connection turns mobile data off here. startLogging handles the
		// mobile case, and restoreNetworkConnection re-enables mobile data under the same Wi-Fi
		// condition.
		switch (mNetworkConnectionType) {
			case ConnectivityManager.TYPE_WIFI:  //wifi
				//Disable Phone Mobile data connection if it's connected
				if (isMobileDataEnabled == true) {
					MyNetworkUtility.setMobileDataStatus(context, false);
				}
				break;
		}
		// refresh comes before reading state so isWifiEnabled, isWifiConnected and mSavedSSID
		// describe the phone now.
		mWifiAdmin = new MyWifiUtility(context);
		mWifiAdmin.refresh();
		isWifiEnabled = mWifiAdmin.getWifiManager().isWifiEnabled();
   	    isWifiConnected = mWifiAdmin.isWifiConnected();

   	    mSavedSSID = mWifiAdmin.getSSID();
   		//get wecare box SSID from local profile DB
		mWeCareBoxSSID = mLocalUserDataService.mPersonalConfig.ssid_wecare_box;

   		mNeedTransferConfigFile = false;

		// Counters and the stop flag are reset here, so a new run of this screen polls again after
		// an earlier cancel left mStopPolling true.
		mCountRefreshWifi = 0;
		mStopPolling = false;

	    // Production starts at once under a progress dialog; debug mode waits for the user's
	    // choice in selectSSID.
	    if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			mNeedTransferConfigFile = true;
			startLogging();
			showProgressingDialog2(context.getResources().getString(R.string.info_transfer_inprogress));

			// The saved SSID may be bare or wrapped in double quotes, so both forms are compared.
			// Example: a saved "\"Box1\"" with target Box1 matches the second test and uploads
			// without switching Wi-Fi.
			if (mSavedSSID.equals(mWeCareBoxSSID) || mSavedSSID.equals("\""+mWeCareBoxSSID+"\"") || mWeCareBoxSSID.equals("direct")) {
				tv_4.append("Direct transferring congig file ...");
				tv_4.updateUI();
				startThreadTransferConfigFile();
			}
			else {
				// Wi-Fi that is already on is cycled off and then on, so the enable handler starts
				// from a fresh WIFI_STATE_ENABLED before connecting.
				if (!isWifiEnabled) {
					//enable wifi first
					startThreadEnableWifi();
				}
				else {
					//disable wifi first since it's already enabled
					startThreadDisableWifi();
				}
			}
		}
		else {
			selectSSID();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_ManageBoxSubFragment2,"-----onStart");
		// Re-applies theme colors and the cancel button state each time the fragment starts; on
		// first start the flag is false, so tv_51 is disabled.
		refreshDisplay(isBackpressEnabled);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_ManageBoxSubFragment2,"-----onResume");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    try {
	        // The host activity receives the next and cancel callbacks; a host that does not
	        // implement the interface fails here with ClassCastException.
	        mListener = (OnClickSubFrame2NextListener)activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + "must implement OnClickSubFrame2NextListener");
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_ManageBoxSubFragment2,"-----onCreate");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_ManageBoxSubFragment2,"---onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_ManageBoxSubFragment2,"---onStop");
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG_ManageBoxSubFragment2,"-----onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_ManageBoxSubFragment2,"-----onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG_ManageBoxSubFragment2,"-----onDetach");
	}
    
	public void setContents() {
		//get widgets
		ll_1 = (LinearLayout)getActivity().findViewById(R.id.ll_1);
	    tv_1 = (TextView)getActivity().findViewById(R.id.tv_1);
	    tv_1.setTextColor(context.getResources().getColor(R.color.white));

		ll_2 = (LinearLayout)getActivity().findViewById(R.id.ll_2);
		tv_21 = (TextView)getActivity().findViewById(R.id.tv_21);
	    tv_22 = (TextView)getActivity().findViewById(R.id.tv_22);
	    tv_21.setTextColor(context.getResources().getColor(R.color.white));
	    tv_22.setTextColor(context.getResources().getColor(R.color.white));

		ll_3 = (LinearLayout)getActivity().findViewById(R.id.ll_3);
	    tv_31 = (TextView)getActivity().findViewById(R.id.tv_31);

	    ll_4 = (LinearLayout)getActivity().findViewById(R.id.ll_4);
	    tv_4 = (VerticalScrollTextView)getActivity().findViewById(R.id.tv_4);
	    tv_4.setScrollEnable(true);

		ll_5 = (LinearLayout)getActivity().findViewById(R.id.ll_5);
	    tv_51 = (TextView)getActivity().findViewById(R.id.tv_51);

	    // Production hides the log (INVISIBLE keeps its space) and the cancel row; debug mode
	    // shows both. ll_2 and ll_3 are hidden in either mode.
	    if(mLocalUserDataService.mPersonalConfig.isDebug_flag() == false) {
	    	//in production mode
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
	    	ll_4.setVisibility(View.INVISIBLE);
			ll_5.setVisibility(View.GONE);
			tv_51.setVisibility(View.GONE);
	    } else {
	    	//in debug mode
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
	    	ll_4.setVisibility(View.VISIBLE);
			ll_5.setVisibility(View.VISIBLE);
			tv_51.setVisibility(View.VISIBLE);
	    }

	}

	public void setListeners() {
		tv_51.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d(TAG_ManageBoxSubFragment2,"-----tv_51");
				mListener.OnCancelSubFrame2();
			}

		});
	}

	/**
	 * Appends a marker line, then passes the file name to the widget's own log writer; it does
	 * nothing until setContents has set tv_4.
	 */
	public void write2LogFile() {
		if (tv_4 != null) {
			tv_4.append("Writing to log file.");
			tv_4.updateUI();
			tv_4.invalidate();
			tv_4.write2LogFile("TransferConfigFileSubFragment2.log");
		}
	}

	private void showProgressingDialog2(String message){
		// A dialog that is still open is reused, so a second call, as from
		// mHandlerTransferConfigFile, only re-sets the listener and message.
		if (mMyProgressingDialog == null) {
			mMyProgressingDialog = new MyProgressingDialog(context);
		}

		mMyProgressingDialog.setCancelable(true);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				// The flag makes each polling handler return on its next message, which ends its
				// chain. Disconnecting the connection makes a running transfer fail out of the
				// worker thread.
				mStopPolling = true;
				if (mHttpURLConnection != null) {
					mHttpURLConnection.disconnect();
					mHttpURLConnection = null;
				}

	            if (mHandlerCheckWifiDisableStatus != null) mHandlerCheckWifiDisableStatus.removeCallbacks(runnableCheckWifiDisableStatus);
	            if (mHandlerCheckWifiEnableStatus != null) mHandlerCheckWifiEnableStatus.removeCallbacks(runnableCheckWifiEnableStatus);
	            if (mHandleCheckWifiConnection != null) mHandleCheckWifiConnection.removeCallbacks(runnableCheckWifiConnection);
	            if (mHandlerRefreshWifi != null) mHandlerRefreshWifi.removeCallbacks(runnableRefreshWifi);
	            if (mHandlerDelay != null) mHandlerDelay.removeCallbacks(runnableDelay);
				// Re-enables tv_51 so the user can leave after cancelling.
				refreshDisplay(true);

				Toast.makeText(context, getString(R.string.info_cancel), Toast.LENGTH_LONG).show();
			}
		});

		mMyProgressingDialog.show();
   		mMyProgressingDialog.showMessage(message);
	}
	   
	private void dismissProgressingDialog() {
		if (mMyProgressingDialog != null) {
			mMyProgressingDialog.dismiss();
			mMyProgressingDialog = null;
		}
	}
	
	/**
	 * Returns 0 when the network is already in its end state, and 1 when a 3-second delay was
	 * started that reconnects to mSavedSSID. Callers show error dialogs only on 0, because on 1
	 * the flow goes on.
	 */
	public int restoreNetworkConnection() {
		int tmp_return = 0;

		if (isMobileDataEnabled && mNetworkConnectionType == ConnectivityManager.TYPE_WIFI) {  //turn on mobile data if turned off on wifi
			MyNetworkUtility.setMobileDataStatus(context, true);
		}

		//Restore Wifi configuration status
		if(mWeCareBoxSSID.equals("direct")) {
			tv_4.append("Used direct connection");
			tv_4.updateUI();
			tv_4.append("<eof>");
			tv_4.updateUI();
			refreshDisplay(true);
		} else if (mSavedSSID.equals(mWeCareBoxSSID) || mSavedSSID.equals("\""+mWeCareBoxSSID+"\"")) {
			tv_4.append("mSavedSSID=" + mSavedSSID + ",mWeCareBoxSSID=" + mWeCareBoxSSID);
			tv_4.updateUI();
			tv_4.append("<eof>");
			tv_4.updateUI();
			refreshDisplay(true);
		} else if (!isWifiEnabled || !isWifiConnected || mSavedSSID == null || mSavedSSID.equals("NULL")) {
			//disable Wifi, It's disabled before
			tv_4.append("no wifi connection before");
			tv_4.updateUI();
			tv_4.append("Disabling Wifi");
			tv_4.updateUI();
			mWifiAdmin.disableWifi();
			if (isMobileDataEnabled) {  //turn on mobile data if originally on
				tv_4.append("enabling MOBILE_DATA");
				tv_4.updateUI();
				MyNetworkUtility.setMobileDataStatus(context, true);
			}
			tv_4.append("<eof>");
			tv_4.updateUI();
			refreshDisplay(true);
		}
		else {
			//connect back to the access point before features test
			int r = 3; //sec
			// Example: r = 3 makes runnableDelay run four times (counts 0, 1 and 2 continue, 3
			// ends), about 4 seconds, before mHandlerDelay starts the reconnect.
			startThreadDelay(r);

			tmp_return = 1;
		}
		return tmp_return;
	}

	/**
	 * Runnable  for Disabling Wifi
	 */
	public void startThreadDisableWifi() {
		tv_4.append("Disabling Wifi ");
		tv_4.updateUI();
		mWifiAdmin.disableWifi();
		new Thread(runnableCheckWifiDisableStatus).start();
	}
	
	private int mCountWaiting = 0;

	/**
	 * Limits: 6 failed connect calls, 40 lookups with about 1 second between them, and 40
	 * connection checks of about 1 second each.
	 */
	final static public int MAX_COUNT_CONNECTING_WIFI = 6;
	final static public int MAX_COUNT_REFRESH_WIFI = 40;  //for refresh 40 times
	final static public int MAX_COUNT_CHECKING_WIFI_CONNECTION = 40; //for checking connection 40 seconds

	/**
	 * mCountRefreshWifi is reset only in onActivityCreated, so lookups toward the box and on the
	 * return trip share the 40. mCountConnectingWifi is reset when Wi-Fi comes up, and
	 * mCountCheckWifiConnection after each accepted connect call.
	 */
	private int mCountRefreshWifi = 0;
	private int mCountConnectingWifi = 0;
	private int mCountCheckWifiConnection = 0;
	
	/**
	 * Runs on a worker thread and checks the state once. Message 0 means disabled; message 1, sent
	 * after a 1-second sleep, means not yet. The handler starts the next check so log updates stay
	 * on its own thread.
	 */
	private Runnable runnableCheckWifiDisableStatus = new Runnable() {
		public void run() {
			Log.d(TAG_ManageBoxSubFragment2, "runnableCheckWifiDisableStatus");
			if(mWifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
				mHandlerCheckWifiDisableStatus.sendEmptyMessage(0);
			}
			else {
				//Wait for one second and try again
				try{
                Thread.currentThread();
                Thread.sleep(1000);
				}catch(InterruptedException ie) {
                ie.printStackTrace();        
                }
				mHandlerCheckWifiDisableStatus.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Built in a field initializer with no Looper argument, so it handles messages on the thread
	 * that created the fragment.
	 */
	private Handler mHandlerCheckWifiDisableStatus = new Handler() {
		@Override  
		public void handleMessage(Message msg) {
			Log.d(TAG_ManageBoxSubFragment2, "mHandlerCheckWifiDisableStatus");
			if (mStopPolling) return;
			switch(msg.what) {
			case 0:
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
		}};
		
	/**
	 * Runnable  for Enabling Wifi
	 */
	public void startThreadEnableWifi() {
		tv_4.append("Enabling Wifi ");
		tv_4.updateUI();
		mWifiAdmin.enableWifi();
		new Thread(runnableCheckWifiEnableStatus).start();
	}
	
	/**
	 * Same shape as the disable check: 0 when WIFI_STATE_ENABLED, otherwise 1 after a 1-second
	 * sleep.
	 */
	private Runnable runnableCheckWifiEnableStatus = new Runnable() {
		public void run() {
			Log.d(TAG_ManageBoxSubFragment2, "runnableCheckWifiEnableStatus");
			if(mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
				mHandlerCheckWifiEnableStatus.sendEmptyMessage(0);
			}
			else {
				//Wait for one second and try again
				try{
                Thread.currentThread();
                Thread.sleep(1000);
				}catch(InterruptedException ie) {
                ie.printStackTrace();        
                }
				mHandlerCheckWifiEnableStatus.sendEmptyMessage(1);
			}
		}
	};
	
	private Handler mHandlerCheckWifiEnableStatus = new Handler() {
		@Override  
		public void handleMessage(Message msg) {
			int tmp_return = TAG_ManageBoxSubFragment2_DO_NOTHING;
			String tmp_message;
			
			Log.d(TAG_ManageBoxSubFragment2, "mHandlerCheckWifiEnableStatus");
			if (mStopPolling) return;
			switch(msg.what) {
			// Case 0: Wi-Fi is on, and resetting mCountConnectingWifi gives the connect step a
			// full 6 tries. Case 2: retry after a failed connect call. Any other code: still
			// enabling, check again.
			case 0:
				tv_4.append("Wifi is enabled");
				tv_4.updateUI();
				mCountConnectingWifi = 0;
				tv_4.append("Start to connect Wifi (" + mWeCareBoxSSID + ")");
				tv_4.updateUI();
				tmp_return = startThreadConnect2SSID(mWeCareBoxSSID);
				switch (tmp_return) {
				case TAG_ManageBoxSubFragment2_WIFI_DISABLED:
					if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
						tmp_message = "Error: Wifi is NOT enabled!";
						dismissProgressingDialog();
						if (restoreNetworkConnection() == 0) {
							showMessageDialog(tmp_message, false);
						}
					}
					else {
						restoreNetworkConnection();
					}
					break;
				case TAG_ManageBoxSubFragment2_EXCEED_MAX_COUNT_REFRESH_WIFI:
					finishWithError(context.getString(R.string.info_txt_testbox) + "("+mWeCareBoxSSID + ")"  +context.getString(R.string.info_wifi_connection_failure));
					break;
				// A failed connect call posts message 2, so later tries run through case 2 until
				// success or the try limit.
				case TAG_ManageBoxSubFragment2_CONNECT_WIFI_FAILURE:
					//connecting again
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
					break;
				default:
					break;
				}
				break;
			case 2:
				// Retries are posted at once, with no pause. Example: the case 0 call fails with
				// the count at 0, and calls at 1 through 5 fail, raising it to 6. The next call
				// finds 6 not below 6 and returns the over-limit code, six attempts in all.
				tmp_return = startThreadConnect2SSID(mWeCareBoxSSID);
				switch (tmp_return) {
				case TAG_ManageBoxSubFragment2_EXCEED_MAX_COUNT_CONNECTING_WIFI:
					if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
						tmp_message = "Cannot connect to " + mWeCareBoxSSID;
						dismissProgressingDialog();
						if (restoreNetworkConnection() == 0) {
							showMessageDialog(tmp_message, false);
						}
					}
					else {
						restoreNetworkConnection();
					}
					break;
				case TAG_ManageBoxSubFragment2_CONNECT_WIFI_FAILURE:
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
					break;
				// DO_NOTHING here means a connection check or a lookup retry was started, and that
				// chain continues the flow.
				case TAG_ManageBoxSubFragment2_DO_NOTHING:
					//connecting OK
					break;
				default:
					break;
				}
				break;
			default:
				tv_4.append("Checking Wifi state");
				tv_4.updateUI();
				new Thread(runnableCheckWifiEnableStatus).start();
				break;
			}		
		}};
		
	/**
	 * Runnable  for Connecting SSID
	 */
	public int startThreadConnect2SSID(String r_SSID) {
		int tmp_return = TAG_ManageBoxSubFragment2_DO_NOTHING ;

		if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
			mWifiAdmin.refresh();
			
			//connectWifiByConfig if configuration exists, else create the WeCare configuration, else scanning
			WifiConfiguration tmp_wificonfig = mWifiAdmin.getWifiConfigurationBySSID(r_SSID);
			// Only the SSID "WeCare.me" gets a configuration created when none is saved; any other
			// SSID must already be saved or turn up on a later lookup.
			if( (tmp_wificonfig == null) && r_SSID.equals("WeCare.me")) {
				//for WeCare SSID
				tmp_wificonfig = mWifiAdmin.createWeCareSSID();
				tv_4.append("Created WeCare SSID =" + r_SSID);
				tv_4.updateUI();
			}
			
			if(tmp_wificonfig != null) {
				if (mCountConnectingWifi < MAX_COUNT_CONNECTING_WIFI) {
					tv_4.append("Connecting Wifi (" + r_SSID + ")");
					tv_4.updateUI();
					boolean flag_opt = mWifiAdmin.connectWifiByConfig(tmp_wificonfig);
					if (flag_opt == true) {
						tv_4.append("Connecting OK");
						tv_4.updateUI();
						
						//start thread to check Wifi connection
						mCountCheckWifiConnection = 0;
						new Thread(runnableCheckWifiConnection).start();
					}
					else {
						tv_4.append("Connecting Failure, " + mCountConnectingWifi);
						tv_4.updateUI();
						mCountConnectingWifi ++;
						tmp_return = TAG_ManageBoxSubFragment2_CONNECT_WIFI_FAILURE;
					}
				}
				else {
					tv_4.append("Cannot connect to " + r_SSID + " after " + mCountConnectingWifi + " tries");
					tv_4.updateUI();
					tmp_return = TAG_ManageBoxSubFragment2_EXCEED_MAX_COUNT_CONNECTING_WIFI;
				}
			}
			else {
				//refresh Wifi and scanning
				if(mCountRefreshWifi < MAX_COUNT_REFRESH_WIFI) {
					tv_4.append("SSID=" + r_SSID + " not found, Refreshing (" + mCountRefreshWifi + ")");
					tv_4.updateUI();
					new Thread(runnableRefreshWifi).start();
					mCountRefreshWifi ++;
				}
				else {
					tv_4.append("Wifi (" + r_SSID + ") NOT found after " + mCountRefreshWifi + " refreshes!");
					tv_4.updateUI();
					tmp_return = TAG_ManageBoxSubFragment2_EXCEED_MAX_COUNT_REFRESH_WIFI;
				}
			}
		
		} 
		else {
			tv_4.append("Error: Wifi is NOT enabled!");
			tv_4.updateUI();
			tmp_return = TAG_ManageBoxSubFragment2_WIFI_DISABLED;
		}
		return tmp_return;
	}

	/**
	 * Checks mWifiAdmin.isWifiConnected once: message 0 when connected, otherwise message 1 after
	 * a 1-second sleep.
	 */
	private Runnable runnableCheckWifiConnection = new Runnable() {  
	    public void run() {  
	    	Log.d(TAG_ManageBoxSubFragment2, "runnableCheckWifiConnection");
	    	if(mWifiAdmin.isWifiConnected()) {
	    		mHandleCheckWifiConnection.sendEmptyMessage(0);
	    	}
	    	else {
	    		//Wait for one second and try again
	    		try{
                Thread.currentThread();
                Thread.sleep(1000);
				}catch(InterruptedException ie) {
                ie.printStackTrace();        
                }
	    		mHandleCheckWifiConnection.sendEmptyMessage(1);
	    	}
	    }  
	};  

	private Handler mHandleCheckWifiConnection = new Handler() {  
       @Override  
        public void handleMessage(Message msg) {
           Log.d(TAG_ManageBoxSubFragment2, "mHandleCheckWifiConnection");
           if (mStopPolling) return;
           switch(msg.what){
           case 0:
        	   tv_4.append("Wifi (" + mWeCareBoxSSID + ") Connected");
        	   tv_4.updateUI();
        	   //Get IP address from Wifi info
        	   mWifiAdmin.refresh();
        	   String str_wifi;
        	   str_wifi = "IP:"+MyWifiUtility.intToIp(mWifiAdmin.getIpAddress());
        	   tv_4.append(str_wifi);
        	   tv_4.updateUI();
        	   DhcpInfo dhcpInfo = mWifiAdmin.getDhcpInfo();
        	   tv_4.append("DHCP gateway: " + MyWifiUtility.intToIp(dhcpInfo.gateway));
        	   tv_4.updateUI();
        	   tv_4.append("DHCP netmask: " + MyWifiUtility.intToIp(dhcpInfo.netmask));
        	   tv_4.updateUI();
        	   tv_4.append("DHCP ipaddress: " + MyWifiUtility.intToIp(dhcpInfo.ipAddress));
        	   tv_4.updateUI();
		       //check if connected to Wifi
	           if (!MyNetworkUtility.isWifiConnected(context)) {
	        	   tv_4.append("Checking Wifi (" + mWeCareBoxSSID + ") connection");
	        	   tv_4.updateUI();
	        	   new Thread(runnableCheckWifiConnection).start();
	           } else {
	        	   tv_4.append("Wifi (" + mWeCareBoxSSID + ") Connected");
	        	   tv_4.updateUI();
	        	   // On the way to the box this starts the upload. On the return trip the flag is
	        	   // false, so the flow ends here and production moves to the next screen.
	        	   if (mNeedTransferConfigFile) {
	        		   tv_4.append("Start transferring ...");
		        	   tv_4.updateUI();
		        	   startThreadTransferConfigFile();
	        	   }
	        	   else {
	        		   tv_4.append("<eof>");
	        		   tv_4.updateUI();
	        		   if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
		        		   dismissProgressingDialog();
		        	       mListener.OnClickSubFrame2Next();
	        		   }
	        		   else {
		        	       refreshDisplay(true); 
	        		   }
	        	   }
	           }
	       	   break;
	       default:
	    	   // Example: the counter starts at 0 after a connect call, so up to 40 rechecks,
	    	   // about 40 seconds, run before finishWithError.
	    	   if (mCountCheckWifiConnection < MAX_COUNT_CHECKING_WIFI_CONNECTION) {
	    		   tv_4.append("Checking Wifi (" + mWeCareBoxSSID + ") connection");
	    		   tv_4.updateUI();
		    	   new Thread(runnableCheckWifiConnection).start();
		    	   mCountCheckWifiConnection ++;
	    	   }
	    	   else {
	    		   tv_4.append("Wifi (" + mWeCareBoxSSID + ") connection failrue after " + mCountCheckWifiConnection + " times");
	    		   tv_4.updateUI();
	    		   String tmp_message = context.getString(R.string.info_txt_testbox)+"("+mWeCareBoxSSID+")"
	    				   			    +context.getString(R.string.info_txt_connection_failure)+", "
               						+context.getString(R.string.info_txt_tried)
               						+mCountCheckWifiConnection+"!";
	    		   finishWithError(tmp_message);
	    	   }
	    	   break;
           }
       }
	};

	/**
	 * Only sleeps 1 second and then triggers a retry; the next startThreadConnect2SSID call
	 * refreshes mWifiAdmin and looks the SSID up again.
	 */
	private Runnable runnableRefreshWifi = new Runnable() {
		public void run() {
			Log.d(TAG_ManageBoxSubFragment2, "runnableRefreshWifi");

            //Wait for one second and try again
            try{
                Thread.currentThread();
                Thread.sleep(1000);
			}catch(InterruptedException ie) {
                ie.printStackTrace();        
            }
            mHandlerRefreshWifi.sendEmptyMessage(0);
		}
	};

	private Handler mHandlerRefreshWifi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_ManageBoxSubFragment2, "mHandlerRefreshWifi");
			if (mStopPolling) return;
			switch(msg.what) {
			default:
				int r_return = startThreadConnect2SSID(mWeCareBoxSSID);
				// Any result other than DO_NOTHING or CONNECT_WIFI_FAILURE ends the flow with the
				// box connection error.
				if (r_return == TAG_ManageBoxSubFragment2_CONNECT_WIFI_FAILURE) {
					//connecting again
					mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
				}
				else if (r_return != TAG_ManageBoxSubFragment2_DO_NOTHING) {
					finishWithError(context.getString(R.string.info_txt_testbox) + "("+mWeCareBoxSSID + ")"  +context.getString(R.string.info_wifi_connection_failure));
				}
				break;
			}
		}};

	/**
	 * Seconds to wait, compared against mCountWaiting, which runnableDelay advances once per run.
	 */
	private int mDelayTime = 0;
	
	/**
	 * startThreadDelay()
	 */
	public void startThreadDelay(int r_DelayTime) {
		tv_4.append("Waiting " + r_DelayTime + " seconds");
		tv_4.updateUI();
		mDelayTime = r_DelayTime;
		mCountWaiting = 0;
		new Thread(runnableDelay).start();
	}
	
	private Runnable runnableDelay = new Runnable() {
		public void run() {
			Log.d(TAG_ManageBoxSubFragment2, "runnableDelay");

            //Wait for one second and try again
            try{
                Thread.currentThread();
                Thread.sleep(1000);
			}catch(InterruptedException ie) {
                ie.printStackTrace();        
            }

            // The comparison comes before the increment, so counts 0 through mDelayTime-1 continue
            // and count mDelayTime ends the wait.
            if (mCountWaiting < mDelayTime) {
            	mHandlerDelay.sendEmptyMessage(TAG_ManageBoxSubFragment2_WAIT4THREAD);
            }
            else {
            	mHandlerDelay.sendEmptyMessage(TAG_ManageBoxSubFragment2_DO_NOTHING);
            }
            mCountWaiting ++;
		}
	};
	
	private Handler mHandlerDelay = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
        	Log.d(TAG_ManageBoxSubFragment2, "mHandlerDelay::handleMessage");
        	if (mStopPolling) return;
        	switch(msg.what){
        	// End of delay: the target becomes the saved SSID, the upload is switched off, and the
        	// disable, enable and connect chain reruns toward it.
        	case TAG_ManageBoxSubFragment2_DO_NOTHING:
        		//connect back to the access point saved before features test
        		mWeCareBoxSSID = mSavedSSID;
        		mNeedTransferConfigFile = false;
                tv_4.append("Restore Wifi ("+mWeCareBoxSSID+")");
                tv_4.updateUI();
                //disable wifi first
        		startThreadDisableWifi();
        		break;
        	default:
	    		new Thread(runnableDelay).start();
        		break;
        	}
        }
	};

	/**
	 * removeThreads()
	 */
	private boolean mFlag_RemoveThreads = false;
	/**
	 * Set by the dialog's cancel listener and by removeThreads, checked at the top of each polling
	 * handler, and cleared only in onActivityCreated.
	 */
	private boolean mStopPolling = false;
	
	/**
	 * Ends the flow on an error: outside debug mode the progress dialog closes and, once the
	 * network needs no further restoring, the message shows; in debug mode the network is only
	 * restored.
	 */
	private void finishWithError(String message) {
		if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			dismissProgressingDialog();
			if (restoreNetworkConnection() == 0) {
				showMessageDialog(message, false);
			}
		}
		else {
			restoreNetworkConnection();
		}
	}

	/**
	 * The stop flag ends the polling chains; mFlag_RemoveThreads makes the next showMessageDialog
	 * call do nothing, once.
	 */
	public void removeThreads() {
		mFlag_RemoveThreads = true;
		mStopPolling = true;
		
        if (mHandlerCheckWifiDisableStatus != null) mHandlerCheckWifiDisableStatus.removeCallbacks(runnableCheckWifiDisableStatus);
        if (mHandlerCheckWifiEnableStatus != null) mHandlerCheckWifiEnableStatus.removeCallbacks(runnableCheckWifiEnableStatus);
        if (mHandleCheckWifiConnection != null) mHandleCheckWifiConnection.removeCallbacks(runnableCheckWifiConnection);
        if (mHandlerRefreshWifi != null) mHandlerRefreshWifi.removeCallbacks(runnableRefreshWifi);
        if (mHandlerDelay != null) mHandlerDelay.removeCallbacks(runnableDelay);		
	}

	/**
	 * showMessage and finish
	 */
	public void showMessageDialog(int msgid, boolean r_flag) {
		// Resolves the resource id and defers to the String overload.
		String message = getString(msgid);
		showMessageDialog(message, r_flag);
	}
	
	public void showMessageDialog(String message, boolean r_flag) {
    	// A pending removeThreads swallows one dialog and clears its flag. Debug mode shows
    	// nothing; production casts context to TransferConfigFileMainActivity, so the host must be
    	// that activity.
    	if (mFlag_RemoveThreads == true) {
    		//ignored, do nothing
			mFlag_RemoveThreads = false;
    	} else if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
			((TransferConfigFileMainActivity)context).showMessageDialog(message, r_flag);
    	}
	}
	
    /**
     * Resets the log to "start" and records the starting connection; mWeCareBoxSSID must already
     * be set. On a mobile start, mobile data is turned off unless the target is "direct".
     */
    public void startLogging() {
        tv_4.setText("start");  //for logging
        tv_4.updateUI();
   		switch (mNetworkConnectionType) {
   		case ConnectivityManager.TYPE_MOBILE:
   			tv_4.append("current connection TYPE_MOBILE");
   			tv_4.updateUI();
	        if (!mWeCareBoxSSID.equals("direct")) {
				tv_4.append("disabling MOBILE_DATA");
				tv_4.updateUI();
				//Disable Phone Mobile data connection if it's connected
				if (isMobileDataEnabled == true) {
					MyNetworkUtility.setMobileDataStatus(context, false);
				}
	        }
   			break;
   		case ConnectivityManager.TYPE_WIFI:  //wifi
   			tv_4.append("current connection TYPE_WIFI");
   			tv_4.updateUI();
	        tv_4.append("Current wifi SSID="+mSavedSSID);
	        tv_4.updateUI();
   			break;
   		default:  //-1, none
   			tv_4.append("current connection NONE");
   			tv_4.updateUI();
   			break;
   		}
        tv_4.append("User specified connection="+mWeCareBoxSSID);
        tv_4.updateUI();
    }

	/**
	 * flag sets whether tv_51 is enabled and picks its normal or disabled theme color;
	 * isBackpressEnabled tracks the same value.
	 */
	public void refreshDisplay(boolean flag) {
		if(isBackpressEnabled != flag) {
			isBackpressEnabled = flag;
		}

		tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_21.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_22.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_4.setBackgroundColor(context.getResources().getColor(R.color.black));

		tv_51.setEnabled(flag);
		tv_51.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		if(flag == true){
			tv_51.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		}
		else{
			tv_51.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		}
	}
    
    /**
     * Debug-mode entry: lists SSIDs from the array resource, saves the choice to the personal
     * config and DB, then runs the same direct-or-switch branch as production, without a progress
     * dialog.
     */
    private void selectSSID() {
		final String[] str_ssid = getResources().getStringArray(R.array.zalrelix_ssids);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.info_ssid);
        
        builder.setItems(str_ssid, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
    			mWeCareBoxSSID = str_ssid[which];
                //save in local profile user data
                mLocalUserDataService.mPersonalConfig.ssid_wecare_box = str_ssid[which];
                mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
                mLocalUserDataService.updateDB();

				//Go automatic
				startLogging();
				mNeedTransferConfigFile = true;

				if (mSavedSSID.equals(mWeCareBoxSSID) || mSavedSSID.equals("\""+mWeCareBoxSSID+"\"") || mWeCareBoxSSID.equals("direct")) {
					tv_4.append("Direct transferring config file ...");
					tv_4.updateUI();
					startThreadTransferConfigFile();
				} else {
					if (!isWifiEnabled) {
						//enable wifi first
						startThreadEnableWifi();
					}
					else {
						//disable wifi first since it's already enabled
						startThreadDisableWifi();
					}
				}
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the picker skips the upload and moves straight to the next step.
				mListener.OnClickSubFrame2Next();
			}});

        AlertDialog alertDialog = builder.show();
        // Touching outside the list also cancels, with the same skip.
        alertDialog.setCanceledOnTouchOutside(true);

    }
    
	/**
	 * The config is read here only to log it; the worker reads the file again. The upload needs
	 * isoffline false and MyHttpUtility.hasNetwork true; otherwise it logs, re-enables tv_51,
	 * closes the dialog and asks for an error dialog.
	 */
	public void startThreadTransferConfigFile() {
		tv_4.append(mConfigFileName);
		tv_4.updateUI();
	   	String str_fullname = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG, mConfigFileName);
	   	String str_config = TestBoard.readConfigString(str_fullname);
	    tv_4.append("config="+str_config);
	    tv_4.updateUI();
		tv_4.append("URL="+mUrlPath);
		tv_4.updateUI();
	    tv_4.append("start: "+MyTimeUtility.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));  tv_4.updateUI();
		if ((mLocalUserDataService.isoffline == false) && MyHttpUtility.hasNetwork(context)) {
			new Thread(runnableTransferConfigFile).start();
		}
		else {
			tv_4.append("oops, offline or no network connection");
			tv_4.updateUI();
			tv_4.append("<eof>");
			tv_4.updateUI();
			refreshDisplay(true);
			dismissProgressingDialog();
			showMessageDialog("Oops, offline or no network connection. Something Wrong?", false);
		}
	}
	
	/**
	 * Reports through message codes: 1000 with the response body, 1001 with the HTTP reason phrase
	 * for a non-200 reply, and 1002 with the exception message.
	 */
	private Runnable runnableTransferConfigFile = new Runnable() {
		public void run() {
			Log.d(TAG_ManageBoxSubFragment2, "runnableTransferConfigFile");

			Message r_msg = new Message();
			HttpURLConnection r_connection = null;
			OutputStreamWriter r_writer = null;
			InputStream is = null;
			try {
			    String str_fullname = MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG, mConfigFileName);
			    String str_config = TestBoard.readConfigString(str_fullname);

				URL url = new URL(mUrlPath);
				
				mHttpURLConnection = (HttpURLConnection)url.openConnection();
				// A local copy lets finally disconnect the connection even if the cancel listener
				// has already nulled the field.
				r_connection = mHttpURLConnection;
				mHttpURLConnection.setDoOutput(true);
				mHttpURLConnection.setDoInput(true);
				// Connect timeout of 5000 ms; the request is a POST with both output and input.
				mHttpURLConnection.setConnectTimeout(5000);
				mHttpURLConnection.setRequestMethod("POST");
				
				r_writer = new OutputStreamWriter(mHttpURLConnection.getOutputStream());
				r_writer.write("config="+str_config);
				// Closing the writer sends the body before getResponseCode waits for the reply.
				r_writer.close();
				
				int response_code = mHttpURLConnection.getResponseCode();
				if(response_code == HttpURLConnection.HTTP_OK) {  //code == 200
					is = mHttpURLConnection.getInputStream();
					StringBuffer b = new StringBuffer();
					while(true) {
						// Each byte read becomes one char of the response string, until read
						// returns -1 at end of stream.
						int ch = is.read();
						if (ch == -1) {
							break;
						}
						b.append((char)ch);
					}
					r_msg.what = 1000;
					r_msg.obj = b.toString();
					mHandlerTransferConfigFile.sendMessage(r_msg);
				}
				else {
					r_msg.what = 1001;
					r_msg.obj = mHttpURLConnection.getResponseMessage();
					mHandlerTransferConfigFile.sendMessage(r_msg);
				}
			} catch (Exception e) {
				r_msg.what = 1002;
				r_msg.obj = e.getMessage();
				mHandlerTransferConfigFile.sendMessage(r_msg);
				e.printStackTrace();
			} finally {
				try { if (r_writer != null) r_writer.close(); } catch (Exception e) { e.printStackTrace(); }
				try { if (is != null) is.close(); } catch (Exception e) { e.printStackTrace(); }
				if (r_connection != null) r_connection.disconnect();
			}
		}
		
	};
	
	private Handler mHandlerTransferConfigFile = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {
		    Log.d(TAG_ManageBoxSubFragment2, "mHandlerTransferConfigFile");
		    // error code shown in the message dialog, 0 when there is no error
		    int flag_opt = 0;

			// In production the progress dialog is shown again (reused if still open), so the
			// reconnect started by restoreNetworkConnection runs behind it.
			if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
				showProgressingDialog2(context.getResources().getString(R.string.info_transfer_inprogress));
		    }


	    	switch(msg.what) {
            case 1000:
            	// display server return
            	tv_4.append("end: "+MyTimeUtility.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));  tv_4.updateUI();
            	tv_4.append("HTTP_OK "+String.valueOf(HttpURLConnection.HTTP_OK)); tv_4.updateUI();
    		    tv_4.append(MyCodeDef.errnoToString(1000)); 
    		    tv_4.updateUI();
    		    tv_4.append((String)msg.obj); 
    		    tv_4.updateUI();
				// 0 means the network is already restored; 1 means the return trip is running, and
				// the connection handler closes the dialog when it finishes.
				int r_restore_result = restoreNetworkConnection();
				switch (r_restore_result) {
				case 0: //OK
					if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
						dismissProgressingDialog();
					}
					else {
						refreshDisplay(true);
					}
					break;
				default: //waiting for disable Wifi
					break;
				}
    		    break;
            case 1001:
    		    tv_4.append(MyCodeDef.errnoToString(1001)); 
    		    tv_4.updateUI();
        		tv_4.append("Error in transferring!"); 
        		tv_4.updateUI();
    		    tv_4.append((String)msg.obj); 
    		    tv_4.updateUI();
    		    flag_opt = 1001;
    		    break;
            // Any other code, 1002 from an exception in practice, is reported as error 1002.
            default:
    		    tv_4.append(MyCodeDef.errnoToString(msg.what)); 
    		    tv_4.updateUI();
        		tv_4.append("Error in transferring!"); 
        		tv_4.updateUI();
    		    tv_4.append((String)msg.obj); 
    		    tv_4.updateUI();
    		    flag_opt = 1002;
    		    break;
	    	}
	    	// Ends the flow like finishWithError, but the message adds the server or exception
	    	// text and the error code's text.
	    	if (flag_opt != 0) {
				if (!mLocalUserDataService.mPersonalConfig.isDebug_flag()) {
					dismissProgressingDialog();
					if (restoreNetworkConnection() == 0) {
						String message = "Error in transferring!\n"+(String)msg.obj+", " + MyCodeDef.errnoToString(flag_opt);
						showMessageDialog(message, false);
					}
				}
				else {
					restoreNetworkConnection();
				}
	    	}
	    }  
	};
	
}
