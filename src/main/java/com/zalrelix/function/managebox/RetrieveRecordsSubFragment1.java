/*
 * Runs one step of a records-retrieval screen: it moves the phone onto a chosen Wi-Fi network,
 * fetches a record listing with an HTTP GET, turns that listing into a JSON array written to a log
 * file, and then puts back the phone's earlier Wi-Fi and mobile-data state. Each wait is a short
 * worker thread that sleeps or polls and then posts a message to a Handler field, and that handler
 * picks the next step, so the flow is a chain of runnable and handler pairs. The chain shares the
 * network snapshot taken in onActivityCreated, the retry counters, mNeedRetrieveRecords (fetch
 * next, or finish after restoring) and mChainStopped (makes the handlers drop their messages). A
 * run starts from tv_next through selectConfigFile and usually ends through
 * restoreNetworkConnection, refreshDisplay(true) or the host's listener. The host must implement
 * OnClickSubFrame1NextListener and is cast to RetrieveRecordsMainActivity for dialogs and the
 * record file name.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyFileManagerDialog;
import com.zalrelix.common.dialog.MyMessageDialog;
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
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveRecordsSubFragment1 extends Fragment{
	private Context context;
	private static String TAG_RetrieveRecordsSubFragment1="RetrieveRecordsSubFragment1";
	private LocalUserDataService mLocalUserDataService;
	
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private TextView tv_1;
	private VerticalScrollTextView tv_2;
	private TextView tv_31;
	private TextView tv_32;
	private TextView tv_next;

	/**
	 * Host activity, cast in onAttach; tv_31 maps to OnCancelSubFrame1, while tv_32 and the
	 * successful endings of the chain map to OnClickSubFrame1Next.
	 */
	private OnClickSubFrame1NextListener mListener;
	
	/**
	 * Holds the flag last given to refreshDisplay; tv_next sets it false and the ending paths set
	 * it true again.
	 */
	public boolean isBackpressEnabled=true;
	/**
	 * Read once in onActivityCreated; restoreNetworkConnection and onDestroy switch mobile data
	 * back on only when this was true.
	 */
	private boolean isMobileDataEnabled = false;
	/**
	 * Connection type at start; it decides whether mobile data is turned off (here or in
	 * startLogging) and whether "direct" can work in selectSSID.
	 */
	private int mNetworkConnectionType;
	private MyWifiUtility mWifiAdmin;
	/**
	 * With isWifiConnected and mSavedSSID, a snapshot taken in onActivityCreated;
	 * restoreNetworkConnection uses it to choose between reconnecting the old network and
	 * switching Wi-Fi off.
	 */
	private boolean isWifiEnabled = true;
	private boolean isWifiConnected = true;
	private String mSavedSSID;
	/**
	 * Network to join for the fetch; "direct" skips all switching. mHandlerDelay overwrites it
	 * with mSavedSSID for the return trip, so later restoreNetworkConnection calls see equal SSIDs
	 * and end at once.
	 */
	private String mWeCareBoxSSID;
	/**
	 * Fetched unchanged with a GET by runnableRetrieveRecords and echoed into the log before each
	 * fetch.
	 */
	private String mUrlPath="http://192.168.1.1:8080/?action=result&";
	/**
	 * Written by the worker so the progress dialog's cancel listener can disconnect it; the
	 * resulting 1001 message reaches the handler only after the listener has set mChainStopped, so
	 * it is dropped.
	 */
	private HttpURLConnection mHttpURLConnection=null;
	/**
	 * Rescans for a target that is not listed; each waits 1 s, so 40 gives about 40 s of searching
	 * before the lookup gives up.
	 */
	private int mCountRefreshWifi=0;
	public static final int MAX_COUNT_REFRESH_WIFI = 40;
	/**
	 * Failed connect calls for the current target; attempts run while the count is 0 to 5, so the
	 * seventh call returns EXCEED_MAX_COUNT_CONNECTING_WIFI.
	 */
	private int mCountConnectingWifi=0;
	public static final int MAX_COUNT_CONNECTING_WIFI = 6;
	/**
	 * Recheck rounds after a connect call succeeded; reset before each check chain and capped at
	 * 40.
	 */
	private int mCountCheckWifiConnection=0;
	public static final int MAX_COUNT_CHECKING_WIFI_CONNECTION  = 40;
	
	/**
	 * Return values of startThreadConnect2SSID: negative values are final failures, except -3,
	 * which asks the caller to retry; DO_NOTHING means a worker was started and will continue the
	 * chain. DO_NOTHING and WAIT4THREAD also serve as message codes for mHandlerDelay.
	 */
	private final static int TAG_RetrieveRecordsSubFragment1_WIFI_DISABLED = -1;
	private final static int TAG_RetrieveRecordsSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI = -2;
	private final static int TAG_RetrieveRecordsSubFragment1_CONNECT_WIFI_FAILURE = -3;
	private final static int TAG_RetrieveRecordsSubFragment1_EXCEED_MAX_COUNT_REFRESH_WIFI = -4;
	private final static int TAG_RetrieveRecordsSubFragment1_DO_NOTHING = 0;
	private final static int TAG_RetrieveRecordsSubFragment1_WAIT4THREAD = 1;
	/**
	 * True on the way to the target network, so a confirmed connection starts the fetch; false on
	 * the return trip, so a confirmed connection ends the run.
	 */
	private boolean mNeedRetrieveRecords;
	/**
	 * Result of the last proceedResponse; refreshDisplay enables tv_32 only while it is true.
	 */
	private boolean mProceedResponseResult;
	/**
	 * Seconds already waited by runnableDelay, compared with mDelayTime.
	 */
	private int mCountWaiting = 0;
	/**
	 * Chosen config file, logged by startLogging and saved through the user data service.
	 */
	private String mConfigFileName = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onCreateView");
		View view = inflater.inflate(R.layout.retrieve_records_subframe1, null);
		// Kept for the handlers and dialogs that run long after this call; LocalUserDataService
		// must exist before onActivityCreated reads the personal config.
		context=getActivity();
		mLocalUserDataService = new LocalUserDataService(context);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity, so this can run only once the fragment's view
		// is attached; setContents must come before setListeners, which uses the views it finds.
		setContents();
		setListeners();
		
		// getting the current network connection status
		isMobileDataEnabled = MyNetworkUtility.getMobileDataStatus(context, "getMobileDataEnabled");
		// Only a Wi-Fi start turns mobile data off here; a mobile start is handled in
		// startLogging, once the target SSID is known.
		mNetworkConnectionType = MyNetworkUtility.getConnectedType(context);
		
		// set the mobile data status in the setting 
		switch(mNetworkConnectionType){
			case ConnectivityManager.TYPE_WIFI:
				if(isMobileDataEnabled){
					// turn off the mobile data before retrieves critical data
					MyNetworkUtility.setMobileDataStatus(context, false);
				}
				break;
			default:
				break;
		}

		// remember the current wifi state so it can be restored afterwards
		mWifiAdmin = new MyWifiUtility(context);
		mWifiAdmin.refresh();
		isWifiEnabled = mWifiAdmin.getWifiManager().isWifiEnabled();
		isWifiConnected = mWifiAdmin.isWifiConnected();
		// mWeCareBoxSSID starts as the stored choice; selectConfigFile reads it again from the
		// config before each run.
		mSavedSSID = mWifiAdmin.getSSID();
		mWeCareBoxSSID=mLocalUserDataService.mPersonalConfig.ssid_wecare_box;
		// Fresh state for the screen: no fetch pending, tv_32 disabled until a reply parses,
		// buttons enabled.
		mCountRefreshWifi=0;
		mNeedRetrieveRecords=false;
		mProceedResponseResult=false;
		isBackpressEnabled=true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onAttach");
		super.onAttach(activity);
        // A host without the listener fails here, not on the first button tap.
        try {
        	mListener = (OnClickSubFrame1NextListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnClickSubFrame1NextListener");
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onStart");
		// Applies the stored button state each time the fragment becomes visible.
		refreshDisplay(isBackpressEnabled);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mobile data is turned back on only if it was on at start, whichever path turned it off.
		if (isMobileDataEnabled)
			MyNetworkUtility.setMobileDataStatus(context, true);
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onDetach");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----onSaveInstanceState");
	}

	public void setContents(){
		Log.d(TAG_RetrieveRecordsSubFragment1, "-----setContents");

		// findViewById on the activity searches its whole view tree, so these ids must be unique
		// there.
		ll_1=(LinearLayout) getActivity().findViewById(R.id.ll_1);
		ll_2=(LinearLayout) getActivity().findViewById(R.id.ll_2);
		ll_3=(LinearLayout) getActivity().findViewById(R.id.ll_3);
		
		tv_1=(TextView)getActivity().findViewById(R.id.tv_1);
		tv_2=(VerticalScrollTextView)getActivity().findViewById(R.id.tv_2);
		tv_31=(TextView)getActivity().findViewById(R.id.tv_31);
		tv_32=(TextView)getActivity().findViewById(R.id.tv_32);
		tv_next=(TextView)getActivity().findViewById(R.id.tv_next);
	
		// INVISIBLE keeps ll_2's space in the layout while hiding it outside debug mode.
		if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
			ll_2.setVisibility(View.INVISIBLE);
		}else{
			ll_2.setVisibility(View.VISIBLE);
		}
	}

	public void setListeners(){
        // tv_31 asks the host to cancel the step.
        tv_31.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {
        		Log.d(TAG_RetrieveRecordsSubFragment1, "-----tv_next:onClick");
        		mListener.OnCancelSubFrame1();
            }
        });
		// tv_32 asks the host for the next step; refreshDisplay enables it only after a reply
		// parsed.
		tv_32.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG_RetrieveRecordsSubFragment1, "-----tv_32:onClick");
				mListener.OnClickSubFrame1Next();
			}
		});
        // Buttons are disabled before the file dialog opens, so a second run cannot start; the
        // dialog's cancel listener and the chain's endings enable them again.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {	
        		Log.d(TAG_RetrieveRecordsSubFragment1, "-----tv_next:onClick");
        		refreshDisplay(false);
	
        		selectConfigFile();
            }
        });
	}
 
    /**
     * Implemented by the host activity, which decides what cancel and next do.
     */
    public interface OnClickSubFrame1NextListener {
    	public void OnClickSubFrame1Next();
    	public void OnCancelSubFrame1();
    }
    
    /**
     * Only logs; no request codes are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG_RetrieveRecordsSubFragment1, "-----onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        
    }
    
	/**
	 * Logs the URL and start time, then fetches on a worker thread when the user data service is
	 * not offline and a network is present.
	 */
	public void startThreadRetrieveRecords() {
		tv_2.append("URL=" + mUrlPath);
    	tv_2.updateUI();
    	tv_2.append("start: " + MyTimeUtility.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
    	tv_2.updateUI(); 
    	    	
		// When offline or with no network the flow ends here, after any Wi-Fi switching is undone.
		if((!mLocalUserDataService.isoffline)&&MyHttpUtility.hasNetwork(context)){
			// The result comes back through mHandlerRetrieveRecords on the handler's thread.
			new Thread(runnableRetrieveRecords).start();	
		}else{
				tv_2.append("oops, offline or no network connection");
        		tv_2.updateUI();
        		tv_2.append("<eof>");
        		tv_2.updateUI();	
        		
        		refreshDisplay(true);
        		
				dismissProgressingDialog();
				// A dialog appears only when restoring finished at once (0); with 1 a delayed
				// reconnect is still running and the message is dropped.
				if(restoreNetworkConnection()==0){
					showMessageDialog("Oops, offline or no network connection. Something Wrong?", false);
				}
		}
	}
	
	/**
	 * Posts what=1000 with the body on HTTP 200 or debug_response on any other status, and
	 * what=1001 with the error on an exception. This runnable is the only sender to
	 * mHandlerRetrieveRecords.
	 */
	private Runnable runnableRetrieveRecords= new Runnable(){
		@Override
		public void run(){
			Log.d(TAG_RetrieveRecordsSubFragment1, "runnableRetrieveRecords" );
			// One message per run, sent once on whichever path below is taken.
			Message r_msg = new Message();
			HttpURLConnection tmp_connection = null;
			InputStream is = null;
			try{
				URL url = new URL(mUrlPath);
				tmp_connection = (HttpURLConnection) url.openConnection();
				// Published before connect so the progress dialog's cancel can reach it.
				mHttpURLConnection = tmp_connection;
				// 5000 ms each: an unreachable target ends in the catch below, as 1001, after
				// about 5 s.
				tmp_connection.setConnectTimeout(5000);			
				tmp_connection.setReadTimeout(5000);
				tmp_connection.setRequestMethod("GET");
				tmp_connection.connect();
				if(tmp_connection.getResponseCode() == HttpURLConnection.HTTP_OK){
					is = tmp_connection.getInputStream();
					// Reads one byte at a time until -1 and casts each byte to a char, so only
					// single-byte text such as ASCII arrives unchanged.
					StringBuffer b = new StringBuffer();
					while(true){
						int ch = is.read();
						if(ch == -1){
							r_msg.what = 1000;
							r_msg.obj =b.toString();
							mHandlerRetrieveRecords.sendMessage(r_msg);
							break;
						}
						b.append((char) ch);
					}
				}else{
					// fall back to the sample response when the box does not answer properly
					r_msg.what = 1000;
					r_msg.obj = debug_response;
					mHandlerRetrieveRecords.sendMessage(r_msg);
				}
			}catch(Exception e){
				// Any failure, timeouts and a disconnect from the cancel listener included, is
				// reported as 1001 with the exception text.
				r_msg.what = 1001;
				r_msg.obj= e.toString();
				mHandlerRetrieveRecords.sendMessage(r_msg);
				e.printStackTrace();
			}finally{
				if(is!=null){
					try{
						is.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(tmp_connection!=null){
					tmp_connection.disconnect();
				}
			}
		}
	};
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment and all view updates below run there; the same holds for the other
	 * Handler fields.
	 */
	private Handler mHandlerRetrieveRecords = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Log.d(TAG_RetrieveRecordsSubFragment1, "mHandlerRetrieveRecords" );
			// This handler is not among those that removeThreads and the cancel listener clear, so
			// this check is what stops it after a cancel.
			if(mChainStopped){
				return;
			}

			// Outside debug mode the progress dialog is shown again; showProgressingDialog2 reuses
			// an open instance.
			if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
				showProgressingDialog2(context.getResources().getString(R.string.info_wecarebox_retrieve_inprogress));
			}
			
			switch(msg.what){
				case 1000:{
					tv_2.append("end: " + MyTimeUtility.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
					tv_2.updateUI();
	
					tv_2.append("HTTP_OK " + String.valueOf(HttpURLConnection.HTTP_OK));
					tv_2.updateUI();
					tv_2.append(MyCodeDef.errnoToString(1000));
					tv_2.updateUI();
					tv_2.append((String)msg.obj);
					tv_2.updateUI();					
					
					// Parses and writes the records; the result is kept for tv_32 even when
					// restoring finishes later.
					mProceedResponseResult = proceedResponse((String)msg.obj);					
					tv_2.append("proceedResponse done, " +String.valueOf(mProceedResponseResult));
					tv_2.updateUI();					
					
					// Restoring either finishes now (0) or starts the delayed reconnect (1), whose
					// end is handled in mHandleCheckWifiConnection.
					int r_restore_result=restoreNetworkConnection();
					switch(r_restore_result){
						case 0:	// restoreNetworkConnection() done
							if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
								dismissProgressingDialog();
								mListener.OnClickSubFrame1Next();
							}else{
								refreshDisplay(true);
							}
							break;
						default:	// restoreNetworkConnection() will take some time
							break;
					}
					break;
				}
				// Worker exception: log the error, then undo any switching.
				case 1001:{
					tv_2.append(MyCodeDef.errnoToString(1001));
					tv_2.updateUI();
					tv_2.append("Error in retrieving!");
					tv_2.updateUI();
					tv_2.append((String)msg.obj);
					tv_2.updateUI();
					if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
						dismissProgressingDialog();
						if(restoreNetworkConnection()==0){
							showMessageDialog("Error in retrieving!\n"+(String)msg.obj+", "+MyCodeDef.errnoToString(1001), false);
						}
					}else{
						restoreNetworkConnection();
					}
					break;
				}
				// Any other code is logged with its own code text, while the dialog shows the text
				// for 1002.
				default:{
					tv_2.append(MyCodeDef.errnoToString(msg.what));
					tv_2.updateUI();
					tv_2.append("Error in retrieving!");
					tv_2.updateUI();
					tv_2.append((String)msg.obj);
					tv_2.updateUI();
					if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
						dismissProgressingDialog();
						if(restoreNetworkConnection()==0){
							showMessageDialog("Error in retrieving!\n"+(String)msg.obj+", "+MyCodeDef.errnoToString(1002), false);
						}
					}else{
						restoreNetworkConnection();
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Tries one step of joining ssid and reports through the return value. A listed network gets a
	 * connect call and, on success, a connection-check thread; an unlisted one starts a 1 s rescan
	 * thread that calls back in here; both return DO_NOTHING. Failures return the negative codes
	 * and the caller decides what follows; the connect and rescan counters are reset only in
	 * mHandlerCheckWifiEnableStatus case 0.
	 */
	public int startThreadConnect2SSID(String ssid){
		int r_connect_result=TAG_RetrieveRecordsSubFragment1_DO_NOTHING;
		if(mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED){
			mWifiAdmin.refresh();
			WifiConfiguration tmp_wificonfig=mWifiAdmin.getWifiConfigurationBySSID(ssid);
			// Only this one SSID gets a configuration created when none is saved; any other name
			// must already be known to the phone.
			if((tmp_wificonfig==null)&&ssid.equals("WeCare.me")){
				tmp_wificonfig=mWifiAdmin.createWeCareSSID();
				tv_2.append("Created WeCare SSID ="+ssid);
				tv_2.updateUI();
			}		
			if(tmp_wificonfig!=null){
				// Example with every connect call failing: calls with the count at 0 to 5 each
				// return CONNECT_WIFI_FAILURE and the caller retries; the seventh call sees 6 and
				// returns EXCEED_MAX_COUNT_CONNECTING_WIFI.
				if(mCountConnectingWifi < MAX_COUNT_CONNECTING_WIFI){
					tv_2.append("Connecting Wifi (" + ssid +")");
					tv_2.updateUI();
					if(mWifiAdmin.connectWifiByConfig(tmp_wificonfig)){
						tv_2.append("Connecting OK");
						tv_2.updateUI();
						// Each new check chain starts from zero checks.
						mCountCheckWifiConnection = 0;
						new Thread(runnableCheckWifiConnection).start();										
					}else{
						tv_2.append("Connecting Failure, " + mCountConnectingWifi );
						tv_2.updateUI();					
						mCountConnectingWifi++;
						r_connect_result=TAG_RetrieveRecordsSubFragment1_CONNECT_WIFI_FAILURE;
					}
				}else{
					tv_2.append("Cannot connect to " + ssid +" after " + mCountConnectingWifi+" tries");
					tv_2.updateUI();	
					r_connect_result=TAG_RetrieveRecordsSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI;
				}
			}else{
				// Counts 0 to 39 each start a rescan, 40 in all; the next miss returns
				// EXCEED_MAX_COUNT_REFRESH_WIFI.
				if(mCountRefreshWifi< MAX_COUNT_REFRESH_WIFI){
					tv_2.append("SSID="+ssid+" not found, Refreshing (" + mCountRefreshWifi + ")");
					tv_2.updateUI();	
					// mCountRefreshWifi is reset each time Wi-Fi is found enabled, so each
					// connection gets its own rescans.
					mCountRefreshWifi++;
					new Thread(runnableRefreshWifi).start();
				}else{
					tv_2.append("Wifi (" + ssid + ") NOT found after "+ mCountRefreshWifi+" refreshes!");
					tv_2.updateUI();	
					r_connect_result=TAG_RetrieveRecordsSubFragment1_EXCEED_MAX_COUNT_REFRESH_WIFI;
				}
			}
		}else{
			tv_2.append("Error: Wifi is NOT enabled!");
			tv_2.updateUI();	
			r_connect_result=TAG_RetrieveRecordsSubFragment1_WIFI_DISABLED;
		}
		return r_connect_result;
	}

	/**
	 * Polls once: posts 0 when connected, otherwise waits 1 s and posts 1 so the handler decides
	 * whether to poll again.
	 */
	private Runnable runnableCheckWifiConnection = new Runnable () {
		@Override
		public void run() {
			Log.d(TAG_RetrieveRecordsSubFragment1, "runnableCheckWifiConnection" );
			if(mWifiAdmin.isWifiConnected()){
				mHandleCheckWifiConnection.sendEmptyMessage(0);
			}else{
				try {
					Thread.currentThread();
					Thread.sleep(1000);
				}catch(InterruptedException ie){
					ie.printStackTrace();
				}
				mHandleCheckWifiConnection.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Confirms the connection, logs the addresses, then either starts the fetch or ends the run,
	 * depending on mNeedRetrieveRecords.
	 */
	private Handler mHandleCheckWifiConnection = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_RetrieveRecordsSubFragment1, "mHandleCheckWifiConnection" );
			if(mChainStopped){
				return;
			}
			switch ( msg.what ) {
				case 0:
					tv_2.append( "Wifi ("+mWeCareBoxSSID+") Connected");
					tv_2.updateUI();	
					mWifiAdmin.refresh();
					String str_wifi = "IP:" + MyWifiUtility.intToIp(mWifiAdmin.getIpAddress()) ;
					tv_2.append(str_wifi);
					tv_2.updateUI();
					DhcpInfo dhcpInfo=mWifiAdmin.getDhcpInfo();
					tv_2.append( "DHCP gateway: " + MyWifiUtility.intToIp(dhcpInfo.gateway));
					tv_2.updateUI();
					tv_2.append( "DHCP netmask: " + MyWifiUtility.intToIp(dhcpInfo.netmask));
					tv_2.updateUI();
					tv_2.append( "DHCP ipaddress: " + MyWifiUtility.intToIp(dhcpInfo.ipAddress));
					tv_2.updateUI();
					// A second, independent connectivity check. Rechecking from here waits 1 s and
					// goes through the counted checks below.
					if(!MyNetworkUtility.isWifiConnected(context)){
						tv_2.append( "Checking Wifi ("+mWeCareBoxSSID+") connection");
						tv_2.updateUI();	
						mHandleCheckWifiConnection.sendEmptyMessageDelayed(1, 1000);
					}else{
						tv_2.append( "Wifi ("+mWeCareBoxSSID+") Connected");
						tv_2.updateUI();	
						// Outbound trip: the phone is now on the target network, so fetch.
						if(mNeedRetrieveRecords){
							tv_2.append("Start retrieving ...");
							tv_2.updateUI();
							startThreadRetrieveRecords();
						}else{
							// Return trip: the earlier network is back, so the run ends; outside
							// debug the host moves to the next step.
							tv_2.append("<eof>");
							tv_2.updateUI();	

							if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
								dismissProgressingDialog();
								mListener.OnClickSubFrame1Next();
							}else{
								refreshDisplay(true);
							}
						}
					}
					break;
				default:
					// Gives up after 40 checks, restores the network and shows a dialog.
					if(mCountCheckWifiConnection < MAX_COUNT_CHECKING_WIFI_CONNECTION ){
						tv_2.append( "Checking Wifi ("+mWeCareBoxSSID+") connection");
						tv_2.updateUI();	
						// The count rises after each poll starts, so after the first failed check
						// up to 40 more polls of about 1 s run before giving up.
						new Thread(runnableCheckWifiConnection).start();			
						mCountCheckWifiConnection++;
					}else{
						tv_2.append( "Wifi ("+mWeCareBoxSSID+") connection failrue after " + mCountCheckWifiConnection + " times");
						tv_2.updateUI();
						String tmp_message = new StringBuilder().append(context.getString(R.string.info_txt_testbox)).append("(").append(mWeCareBoxSSID).append(")").append(context.getString(R.string.info_txt_connection_failure)).append(", ").append(context.getString(R.string.info_txt_tried)).append(mCountCheckWifiConnection).append("!").toString();
						finishWithMessage(tmp_message);
					}
					break;
			}
		}
	};
	
	
	/**
	 * Waits 1 s, then asks mHandlerRefreshWifi to try the lookup again.
	 */
	private Runnable runnableRefreshWifi = new Runnable () {
		@Override
		public void run() {
			Log.d(TAG_RetrieveRecordsSubFragment1, "runnableRefreshWifi" );
			try {
				Thread.currentThread();
				Thread.sleep(1000);
			}catch(InterruptedException ie){
				ie.printStackTrace();
			}
			mHandlerRefreshWifi.sendEmptyMessage(0);
		}
	};
	
	private Handler mHandlerRefreshWifi = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_RetrieveRecordsSubFragment1, "mHandlerRefreshWifi" );
			if(mChainStopped){
				return;
			}
			switch ( msg.what ) {
				case 0:
				default:
					// A connect failure is retried through mHandlerCheckWifiEnableStatus case 2,
					// final failures end through finishWithMessage, and DO_NOTHING means another
					// worker already continues the chain.
					switch(startThreadConnect2SSID(mWeCareBoxSSID)){
						case TAG_RetrieveRecordsSubFragment1_CONNECT_WIFI_FAILURE:
							mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);
							break;
						case TAG_RetrieveRecordsSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI:
							finishWithMessage("Cannot connect to " + mWeCareBoxSSID);
							break;
						case TAG_RetrieveRecordsSubFragment1_EXCEED_MAX_COUNT_REFRESH_WIFI:
							finishWithMessage(new StringBuilder().append(context.getString(R.string.info_txt_testbox)).append("(").append(mWeCareBoxSSID).append(")").append(context.getString(R.string.info_wifi_connection_failure)).toString());
							break;
						case TAG_RetrieveRecordsSubFragment1_WIFI_DISABLED:
							finishWithMessage("Error: Wifi is NOT enabled!");
							break;
						default:
							break;
					}
					break;
			}
		}
	};
	

	private int mDelayTime=0;
	/**
	 * Waits delay whole seconds in 1 s worker steps, then posts 0 to mHandlerDelay, which starts
	 * the return to the saved network. Example for delay 3: runs with mCountWaiting 0, 1 and 2
	 * post WAIT4THREAD and start another run; the fourth sees 3 and posts 0, so about 4 s pass.
	 */
	public void startThreadDelay(int delay) {
		tv_2.append("Waiting "+ delay+ " seconds");
		tv_2.updateUI();
		mDelayTime=delay;
		mCountWaiting=0;
		new Thread(runnableDelay).start();	
		
	}	
	private Handler mHandlerDelay = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_RetrieveRecordsSubFragment1, "mHandlerDelay::handleMessage" );
			if(mChainStopped){
				return;
			}
			switch ( msg.what ) {
				case 0:
					// The saved network becomes the target and no fetch follows, so the same
					// disable, enable, connect and check chain now leads back to the earlier
					// Wi-Fi.
					mWeCareBoxSSID=mSavedSSID;
					mNeedRetrieveRecords=false;

					tv_2.append("Restore Wifi ("+mWeCareBoxSSID+")");
					tv_2.updateUI();	
					startThreadDisableWifi();
					break;
				default:
				   	new Thread(runnableDelay).start();	 
					break;
			}
		}
	};
	private Runnable runnableDelay= new Runnable(){
		@Override
		public void run(){
			Log.d(TAG_RetrieveRecordsSubFragment1, "runnableDelay" );
			try {
				Thread.currentThread();
				Thread.sleep(1000);
			}catch(InterruptedException ie){
				ie.printStackTrace();
			}	
			if(mCountWaiting < mDelayTime){
				mHandlerDelay.sendEmptyMessage(TAG_RetrieveRecordsSubFragment1_WAIT4THREAD);
			}else{
				mHandlerDelay.sendEmptyMessage(TAG_RetrieveRecordsSubFragment1_DO_NOTHING);
			}
			mCountWaiting++;
		}
	};	
	
	/**
	 * Set by removeThreads; showMessageDialog consumes it by skipping exactly one message.
	 */
	private boolean mFlag_RemoveThreads=false;
	/**
	 * Set by removeThreads and by cancelling the progress dialog, cleared when a run starts in
	 * selectSSID or selectConfigFile; the handlers return at once while it is set.
	 */
	private boolean mChainStopped=false;
	public void showMessageDialog(int msgid, boolean flag) {
		String message = getString(msgid);
		showMessageDialog(message, flag);
	}
	/**
	 * Only the first message after removeThreads is swallowed; in debug mode no dialog is shown
	 * and the log in tv_2 carries the outcome.
	 */
	public void showMessageDialog(String message, boolean flag) {
		if(mFlag_RemoveThreads){
			mFlag_RemoveThreads=false;
		} else if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
			((RetrieveRecordsMainActivity)context).showMessageDialog(message, flag);
		}
	}
	/**
	 * Stops the chain from outside: sets both flags and drops queued messages of five handlers.
	 * Workers already running still post, but their handlers return because mChainStopped is set.
	 */
	public void removeThreads() {
		mFlag_RemoveThreads=true;
		mChainStopped=true;
		if(mHandlerCheckWifiDisableStatus!=null){
			mHandlerCheckWifiDisableStatus.removeCallbacksAndMessages(null);
		}
		if(mHandlerCheckWifiEnableStatus!=null){
			mHandlerCheckWifiEnableStatus.removeCallbacksAndMessages(null);
		}
		if(mHandleCheckWifiConnection!=null){
			mHandleCheckWifiConnection.removeCallbacksAndMessages(null);
		}
		if(mHandlerRefreshWifi!=null){
			mHandlerRefreshWifi.removeCallbacksAndMessages(null);
		}
		if(mHandlerDelay!=null){
			mHandlerDelay.removeCallbacksAndMessages(null);
		}		
	}
	/**
	 * setText restarts the on-screen log for the run.
	 */
	public void startLogging() {
		tv_2.setText("start");
		tv_2.updateUI();
		tv_2.append("config=" + mConfigFileName);
		tv_2.updateUI();
		switch(mNetworkConnectionType){
			case ConnectivityManager.TYPE_WIFI:
				tv_2.append("current connection TYPE_WIFI");
				tv_2.updateUI();
				tv_2.append("Current wifi SSID="+mSavedSSID);
				tv_2.updateUI();
				break;
			case ConnectivityManager.TYPE_MOBILE:
				tv_2.append("current connection TYPE_MOBILE");
				tv_2.updateUI();
				// A mobile start turns mobile data off only when a Wi-Fi switch follows; with
				// "direct" the mobile link stays up.
				if(!mWeCareBoxSSID.equals("direct")){
					tv_2.append("disabling MOBILE_DATA");
					tv_2.updateUI();
					if(isMobileDataEnabled){
						MyNetworkUtility.setMobileDataStatus(context, false);
					}
				}
				break;
			default:
				tv_2.append("current connection NONE");
				tv_2.updateUI();	
				break;
		}
		tv_2.append("User specified connection="+mWeCareBoxSSID);
		tv_2.updateUI();	
	}
	/**
	 * flag sets back-press, cancel and next together; tv_32 follows mProceedResponseResult
	 * instead. Colours and backgrounds are reapplied from the current theme on every call.
	 */
	public void refreshDisplay(boolean flag) {
		if(isBackpressEnabled!=flag){
			isBackpressEnabled=flag;
		}
		tv_31.setEnabled(flag);
		tv_32.setEnabled(mProceedResponseResult);
		tv_next.setEnabled(flag);
		
		tv_1.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		ll_2.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_31.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		if(flag){
			tv_31.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		}else{
			tv_31.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		}
		tv_32.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		if(mProceedResponseResult){
			tv_32.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		}else{
			tv_32.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		}	
		tv_next.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		if(flag){
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		}else{
			tv_next.setTextColor(context.getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorDisabled));
		}
	}
   	/**
   	 * Debug-mode start: the user picks the network from a resource list, and the choice is saved
   	 * to the personal config before the run begins.
   	 */
   	private void selectSSID() {
		final String[] str_ssid = getResources().getStringArray(R.array.zalrelix_ssids);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.info_ssid);
		builder.setItems(str_ssid, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWeCareBoxSSID=str_ssid[which];
				mChainStopped=false;
				mLocalUserDataService.mPersonalConfig.ssid_wecare_box=str_ssid[which];
				mLocalUserDataService.mPersonalConfigDBHelper.updatePersonalConfig(mLocalUserDataService.mPersonalConfig);
				mLocalUserDataService.updateDB();
				
				startLogging();				
				mNeedRetrieveRecords=true;
				
				// "direct" needs an active Wi-Fi or mobile connection; with neither, the run ends
				// here without touching the network.
				if((!(mNetworkConnectionType==ConnectivityManager.TYPE_WIFI || mNetworkConnectionType==ConnectivityManager.TYPE_MOBILE))&&(mWeCareBoxSSID.equals("direct"))){
					tv_2.append("Cannot direct retrieve records!");
					tv_2.updateUI();
					tv_2.append("<eof>");
					tv_2.updateUI();	
					refreshDisplay(true);
				}else if (!mSavedSSID.equals(mWeCareBoxSSID) && !mSavedSSID.equals("\""+mWeCareBoxSSID+"\"")&&!mWeCareBoxSSID.equals("direct")){
					// The target differs from the saved SSID, compared bare and in double quotes.
					// Wi-Fi that was off is just enabled; Wi-Fi that was on is first disabled, and
					// mHandlerCheckWifiDisableStatus then enables it.
					if (isWifiEnabled==false){
						startThreadEnableWifi();
					}else{
						startThreadDisableWifi();
					}
				}else{
					// Already on the target network, or "direct": fetch without switching.
					tv_2.append("Direct retrieving records ...");
					tv_2.updateUI();
					startThreadRetrieveRecords();
				}
			}
		});
		// Dismissing the list without a choice re-enables the buttons that tv_next disabled.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	@Override
	    	public void onCancel(DialogInterface arg0) {
	    		refreshDisplay(true);
	    	}
	    });	
		AlertDialog alert = builder.show();
		alert.setCanceledOnTouchOutside(true); 
	}		
	
	/**
	 * Adds a closing line, redraws and has the log view save its text under a fixed file name;
	 * does nothing before the views are found.
	 */
	public void write2LogFile(){
		if (tv_2 != null) {
			tv_2.append("Writing to log file.");
			tv_2.updateUI();
			tv_2.invalidate();
			tv_2.write2LogFile("RetrieveRecordsSubFragment1.log");
		}
	}
	
	/**
	 * At most one instance: created on demand, reused while open, set to null on dismiss so the
	 * next show builds a fresh one.
	 */
	protected MyProgressingDialog mMyProgressingDialog=null;
    private void showProgressingDialog2(String message) {
    	if(mMyProgressingDialog==null){
    		mMyProgressingDialog= new MyProgressingDialog(context);
    	}
    	mMyProgressingDialog.setCancelable(true);
    	mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling stops the pending HTTP request and the switching chain, re-enables
				// the buttons, then shows a toast.
				if(mHttpURLConnection!=null){
					mHttpURLConnection.disconnect();
					mHttpURLConnection=null;
				}
				mChainStopped=true;
				if(mHandlerCheckWifiDisableStatus!=null){
					mHandlerCheckWifiDisableStatus.removeCallbacksAndMessages(null);
				}
				if(mHandlerCheckWifiEnableStatus!=null){
					mHandlerCheckWifiEnableStatus.removeCallbacksAndMessages(null);
				}
				if(mHandleCheckWifiConnection!=null){
					mHandleCheckWifiConnection.removeCallbacksAndMessages(null);
				}
				if(mHandlerRefreshWifi!=null){
					mHandlerRefreshWifi.removeCallbacksAndMessages(null);
				}
				if(mHandlerDelay!=null){
					mHandlerDelay.removeCallbacksAndMessages(null);
				}				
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
			mMyProgressingDialog=null;
		}
	}
	
	/**
	 * Shared ending for failures: outside debug it closes the progress dialog and shows message
	 * only if restoring finished at once; in debug it only restores.
	 */
	private void finishWithMessage(String message) {
		if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
			dismissProgressingDialog();
			if(restoreNetworkConnection()==0){
				showMessageDialog(message, false);
			}
		}else{
			restoreNetworkConnection();
		}
	}
	
	/**
	 * Undoes the network switch and returns 0 when the run is over now, or 1 when a 3 s wait and
	 * reconnect were started that will end it later; callers show their message only on 0.
	 * Example: Wi-Fi was on and connected to another named network, so mobile data goes back on, 1
	 * is returned and startThreadDelay(3) starts the reconnect.
	 */
	public int restoreNetworkConnection(){
		int r_return_code=0; // 0:no delay, 1:some delays
		// "direct" never switched anything, so only the log is closed and the buttons enabled.
		if(mWeCareBoxSSID.equals("direct")){
			tv_2.append("Used direct connection");
			tv_2.updateUI();
			tv_2.append("<eof>");
			tv_2.updateUI();	
			refreshDisplay(true);
		}else{
		    // Different SSIDs mean the phone was moved off its earlier network.
		    if((!mSavedSSID.equals(mWeCareBoxSSID)) && (!mSavedSSID.equals("\""+mWeCareBoxSSID+"\""))){	
		    	// Only a Wi-Fi that was on, connected and had a real SSID before this screen is
		    	// reconnected. "NULL" is treated as no SSID. Otherwise Wi-Fi is switched off. Either
		    	// way mobile data goes back on if it was on at start.
		    	if(isWifiEnabled && isWifiConnected && (mSavedSSID!=null) && !mSavedSSID.equals("NULL")){
		    		if(isMobileDataEnabled){
		    			MyNetworkUtility.setMobileDataStatus(context, true);
		    		}
		    		r_return_code=1;
					startThreadDelay(3);
			    }else{
					tv_2.append("no wifi connection before");
					tv_2.updateUI();
					tv_2.append("Disabling Wifi");
					tv_2.updateUI();
					mWifiAdmin.disableWifi();
					if(isMobileDataEnabled){
						tv_2.append("enabling MOBILE_DATA");
						tv_2.updateUI();
						MyNetworkUtility.setMobileDataStatus(context, true);
					}
					tv_2.append("<eof>");
					tv_2.updateUI();	
					refreshDisplay(true);
			    }
	        }else{
    			// Same network as before: nothing to undo.
    			tv_2.append("mSavedSSID="+mSavedSSID+",mWeCareBoxSSID="+mWeCareBoxSSID);
    			tv_2.updateUI();
	        	tv_2.append("<eof>");
	        	tv_2.updateUI();
	        	
	        	refreshDisplay(true);
	        }
		}
		return r_return_code;
	}
	
	/**
	 * Polls once: posts 0 when disabled, otherwise 1 after a 1 s wait.
	 */
	private Runnable runnableCheckWifiDisableStatus = new Runnable () {
		@Override
		public void run() {
			Log.d(TAG_RetrieveRecordsSubFragment1, "runnableCheckWifiDisableStatus" );
			if(mWifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED){
				mHandlerCheckWifiDisableStatus.sendEmptyMessage(0);
			}else{
				try {
					Thread.currentThread();
					Thread.sleep(1000);
				}catch(InterruptedException ie){
					ie.printStackTrace();
				}
				mHandlerCheckWifiDisableStatus.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Keeps polling each second until Wi-Fi reads disabled or the chain is stopped, then enables
	 * it again.
	 */
	private Handler mHandlerCheckWifiDisableStatus = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_RetrieveRecordsSubFragment1, "mHandlerCheckWifiDisableStatus" );
			if(mChainStopped){
				return;
			}
			switch ( msg.what ) {
				case 0:
					tv_2.append("Wifi is disabled");
					tv_2.updateUI();
				   	startThreadEnableWifi();
					break;
				default:
					tv_2.append("Checking Wifi state");
					tv_2.updateUI();		
					new Thread(runnableCheckWifiDisableStatus).start();
					break;
			}
		}
	};
	
	/**
	 * The disable request runs on the calling thread; only the waiting runs on workers.
	 */
	public void startThreadDisableWifi() {
		tv_2.append("Disabling Wifi ");
		tv_2.updateUI();

		mWifiAdmin.disableWifi();
		new Thread(runnableCheckWifiDisableStatus).start();
	}

	
	/**
	 * Polls once: posts 0 when enabled, otherwise 1 after a 1 s wait.
	 */
	private Runnable runnableCheckWifiEnableStatus = new Runnable () {
		@Override
		public void run() {
			Log.d(TAG_RetrieveRecordsSubFragment1, "runnableCheckWifiEnableStatus" );
			if(mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED){
				mHandlerCheckWifiEnableStatus.sendEmptyMessage(0);
			}else{
				try {
					Thread.currentThread();
					Thread.sleep(1000);
				}catch(InterruptedException ie){
					ie.printStackTrace();
				}
				mHandlerCheckWifiEnableStatus.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * Codes: 0 means Wi-Fi is enabled and the first connect attempt runs, 2 asks for another
	 * attempt after a failed one, anything else polls the state again.
	 */
	private Handler mHandlerCheckWifiEnableStatus = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG_RetrieveRecordsSubFragment1, "mHandlerCheckWifiEnableStatus" );
			if(mChainStopped){
				return;
			}
			int r_connect_result=TAG_RetrieveRecordsSubFragment1_DO_NOTHING;
			switch ( msg.what ) {
				case 0:
					tv_2.append("Wifi is enabled");
					tv_2.updateUI();	
					// Counters restart for each new target, so the return trip gets its own 6
					// connect tries and 40 rescans.
					mCountConnectingWifi=0;
					mCountRefreshWifi=0;
					tv_2.append("Start to connect Wifi ("+mWeCareBoxSSID+")");
					tv_2.updateUI();
					r_connect_result=startThreadConnect2SSID(mWeCareBoxSSID);
					switch(r_connect_result){						
						case TAG_RetrieveRecordsSubFragment1_EXCEED_MAX_COUNT_REFRESH_WIFI: 
							String tmp_str=new StringBuilder().append(context.getString(R.string.info_txt_testbox)).append("(").append(mWeCareBoxSSID).append(")").append(context.getString(R.string.info_wifi_connection_failure)).toString();
			        		if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
			        			dismissProgressingDialog();
			        			if(restoreNetworkConnection()==0){
			        				showMessageDialog(tmp_str, false);
			        			}
			        		}else{
			        			restoreNetworkConnection();
			        		}
							break;
						case TAG_RetrieveRecordsSubFragment1_CONNECT_WIFI_FAILURE: 
							// The retry is posted, so each attempt runs as its own message, with
							// no pause between attempts.
							mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);	
							break;
						case TAG_RetrieveRecordsSubFragment1_WIFI_DISABLED: 
			        		if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
			        			dismissProgressingDialog();
			        			if(restoreNetworkConnection()==0){
			        				showMessageDialog("Error: Wifi is NOT enabled!", false);
			        			}	
			        		}else{
			        			restoreNetworkConnection();
			        		}
							break;
						default:
							break;
					}
					break;
				case 2:
					// Later attempts keep the counters, so they run out after six failures.
					r_connect_result=startThreadConnect2SSID(mWeCareBoxSSID);
					switch(r_connect_result){						
						case TAG_RetrieveRecordsSubFragment1_CONNECT_WIFI_FAILURE: 
							mHandlerCheckWifiEnableStatus.sendEmptyMessage(2);	
							break;
						case TAG_RetrieveRecordsSubFragment1_EXCEED_MAX_COUNT_CONNECTING_WIFI: 
							if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){
								dismissProgressingDialog();
								if(restoreNetworkConnection()==0){
									showMessageDialog("Cannot connect to " + mWeCareBoxSSID , false);
								}
							}else{
								restoreNetworkConnection();
							}
							break;
						default:
							break;
					}
					break;	
				default:
					tv_2.append("Checking Wifi state");
					tv_2.updateUI();		
					new Thread(runnableCheckWifiEnableStatus).start();	
					break;
			}
		}
	};
	
	/**
	 * Enables Wi-Fi, then waits for the enabled state on a worker before connecting.
	 */
	public void startThreadEnableWifi() {
		tv_2.append("Enabling Wifi ");
		tv_2.updateUI();

		mWifiAdmin.enableWifi();
		new Thread(runnableCheckWifiEnableStatus).start();
	}
	
	/**
	 * Sample reply in the format proceedResponse expects. Sent in place of the body when the box
	 * answers with a status other than HTTP 200.
	 */
	public String debug_response="Test Serial Num = 8, wecarebox_id=88888888, TestName = UnnamedTest, StripIndex = 0, LineIndex = 0, TestValue = 484.237500, delta=19.44, cv=0.57;\n"+
			"Test Serial Num = 7, wecarebox_id=88888888, TestName = UnnamedTest, StripIndex = 0, LineIndex = 0, TestValue = 478.725000, delta=19.44, cv=0.57;\n"+
			"Test Serial Num = 6, wecarebox_id=88888888, TestName = UnnamedTest, StripIndex = 0, LineIndex = 0, TestValue = 243.950000, delta=19.44, cv=0.57;\n"+
			"Test Serial Num = 5, wecarebox_id=88888888, TestName = UnnamedTest, StripIndex = 0, LineIndex = 0, TestValue = 243.750000, delta=19.44, cv=0.57;\n"+
			"Test Serial Num = 4, wecarebox_id=88888888, TestName = UnnamedTest, StripIndex = 0, LineIndex = 0, TestValue = 168.837500, delta=19.44, cv=0.57;\n"+
			"Test Serial Num = 3, wecarebox_id=88888888, TestName = UnnamedTest, StripIndex = 0, LineIndex = 0, TestValue = 160.531646, delta=19.44, cv=0.57;\n"+
			"Test Serial Num = 2, wecarebox_id=88888888, TestName = UnnamedTest, StripIndex = 0, LineIndex = 0, TestValue = 53.462500, delta=19.44, cv=0.57;\n"+
			"Test Serial Num = 1, wecarebox_id=88888888, TestName = UnnamedTest, StripIndex = 0, LineIndex = 0, TestValue = 57.911392, delta=19.44, cv=0.58";

	/**
	 * Turns the reply into a JSON array written to the activity's record file in the logs folder;
	 * on a malformed part it writes the reason to that file and returns false. Spaces, CR and LF
	 * are removed, records split on ';', fields on ',' and each field on '='. Example: "Test
	 * Serial Num = 8, TestValue = 484.237500" becomes
	 * {"ts":now,"TestSerialNum":"8","TestValue":"484.237500"}; values stay strings.
	 */
	public boolean proceedResponse(String str_response) {
		JSONArray r_jsonarray=new JSONArray(); 
		// One timestamp shared by every record of this reply.
		long ts = MyTimeUtility.getCurrentTimestamp();
		str_response=str_response.replaceAll("\r|\n| ","");
		String[] tmp_str1 = str_response.split(";");
		// split never returns null; the length is 0 only when the text holds nothing but ';',
		// since trailing empty parts are dropped. An empty reply gives one empty record, which
		// fails at the '=' check.
		if ((tmp_str1==null)||(tmp_str1.length<=0)){
			MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, ((RetrieveRecordsMainActivity)getActivity()).mRecordFileName, "tmp_str1==null || tmp_str1.length<=0");
			return false;
		}else{
			try{
				for (int i=0; i<tmp_str1.length; i++){
					JSONObject r_object = new JSONObject();
					r_object.put("ts", ts);
					String[] tmp_str2 = tmp_str1[i].split(",");
					if((tmp_str2==null)||(tmp_str2.length<=0)){
						MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, ((RetrieveRecordsMainActivity)getActivity()).mRecordFileName, "tmp_str2==null || tmp_str2.length<=0");
						return false;
					}else{
						for (int j=0; j<tmp_str2.length; j++){
							String[] tmp_str3 = tmp_str2[j].split("=");
							// A field must split into exactly two parts: "a==b" or "a=b=c" gives
							// three and "a=" gives one, since the trailing empty part is dropped;
							// any of these, or an empty record between two ';', rejects the whole
							// reply.
							if ((tmp_str3==null)||(tmp_str3.length!=2)){
								MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, ((RetrieveRecordsMainActivity)getActivity()).mRecordFileName, "tmp_str3==null || tmp_str3.length!=2");
								return false;
							}else{
								// A repeated key, or a field named ts, overwrites the earlier
								// value in this record.
								r_object.put(tmp_str3[0],tmp_str3[1]);
							}
						}
					}
					r_jsonarray.put(r_object);
				}
				// Only a fully parsed reply is written; a failure returns after writing only its
				// error line.
				String tmp_result=r_jsonarray.toString();
				MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, ((RetrieveRecordsMainActivity)getActivity()).mRecordFileName, tmp_result);
				return true;
			}catch (JSONException e){
				// put is declared to throw JSONException; such a failure is written to the record
				// file and the reply counts as failed.
				e.printStackTrace();
				String tmp_result="proceedResponse(): exception, " + e.getMessage();
				MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, ((RetrieveRecordsMainActivity)getActivity()).mRecordFileName, tmp_result);
				return false;
			}
		}
	}

	/**
	 * Starts a run: the user picks a file from the config folder, and its version must equal
	 * TestBoard.CONFIG_VERSION. Outside debug mode the stored SSID is used and the switch chain
	 * starts behind a progress dialog; in debug mode selectSSID asks for the network.
	 */
	public void selectConfigFile() {
		MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(context,R.style.style_dialog, R.string.info_configfile, MyFileUtility.getFilePath(context,WeCareConstants.MY_SDCARD_FILEPATH_CONFIG), 
			new MyFileManagerDialog.MyFileManagerDialogListener(){
				@Override
				public void selectedFile(String filename) {
					// A new run keeps tv_32 disabled until its own reply parses.
					mProceedResponseResult=false;
					mConfigFileName=filename;
					mLocalUserDataService.updateStringKeyToSavedContext("RetrieveRecordsSubFragment1_mConfigFileName", mConfigFileName);
	   	   		    int r_config_ver=TestBoard.readConfigVersion(context, mConfigFileName);
	   		    	// A version mismatch stops the run with a warning and re-enables the buttons.
	   		    	if(r_config_ver!=TestBoard.CONFIG_VERSION){
	   	   			   	MyMessageDialog mMyMessageDialog=new MyMessageDialog(context,R.style.style_dialog,R.string.info_warning,new StringBuilder().append(context.getResources().getString(R.string.info_config_file_error)).append("(").append(r_config_ver).append(")").toString());
	   		   		    mMyMessageDialog.show();
	   		   		    refreshDisplay(true);
	   		    	}else if(!mLocalUserDataService.mPersonalConfig.isDebug_flag()){

	   						// The outbound trip ends in a fetch once the connection is confirmed.
	   						mNeedRetrieveRecords=true;
	   					
	   	   		            // Records a start time under the "TestingResult" key.
	   	   		            mLocalUserDataService.writeStringKeyToSharePreference("TestingResult", "Start", MyTimeUtility.getCurrentTime());
	   	   		            mWeCareBoxSSID=mLocalUserDataService.mPersonalConfig.ssid_wecare_box;
	   	   		            // Clears a stop left by an earlier cancel; while it is set, the
	   	   		            // handlers would drop this run's messages.
	   	   		            mChainStopped=false;
	   					    
	   					    startLogging();		    					    
	   						
	   	   		            showProgressingDialog2(context.getResources().getString(R.string.info_wecarebox_retrieve_inprogress));
	   	   		            
	   	   		            
	   	   		            // Already on the target network (bare or quoted SSID) or "direct":
	   	   		            // fetch at once; otherwise Wi-Fi is enabled, or disabled and
	   	   		            // re-enabled, before connecting.
	   	   		            if (mSavedSSID.equals(mWeCareBoxSSID) || mSavedSSID.equals("\""+mWeCareBoxSSID+"\"")||mWeCareBoxSSID.equals("direct")){
	   							tv_2.append("Direct retrieving records ...");
	   							tv_2.updateUI();
	   							startThreadRetrieveRecords();
	   		   		            }else{
	   		   		            	if (isWifiEnabled==false){
	   			   		            	startThreadEnableWifi();	   						
	   		   		            	}else{
	   		   		            		startThreadDisableWifi();
	   						    }
	   					    }
	   		    	}else{
	   		    		// Debug mode picks the network by hand.
	   		    		selectSSID();
	   					}
					}
	    	});
			mMyFileManagerDialog.show();
			// Closing the file dialog without a choice re-enables the buttons.
			mMyFileManagerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	@Override
	    		public void onCancel(DialogInterface arg0) {
	    		    refreshDisplay(true);    
		    	}
			});	
	}

}
