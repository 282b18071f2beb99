/*
 * Scans for Wi-Fi networks, lets the user pick one and enter a password, then connects on a
 * background thread and reports the current connection. The flow runs scan button, getWifiList,
 * then selectWifi's list dialog. A pick posts message 3 to mHandler, which opens the password
 * dialog, and confirming calls connectWifiNetwork. That call stores mSSID, mPassword and
 * mCypertype and starts runnableConnectWifiNetwork. The runnable posts 88 or 89 back to mHandler,
 * which dismisses the progress dialog and calls refresh. wifiIndex, wifiList and those three
 * fields are the state shared across the dialogs, the handler and the worker thread.
 */
package com.zalrelix.function.engineering;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.dialog.MyProgressingDialog;
import com.zalrelix.common.util.MyWifiUtility;

import java.util.List;

public class WifiActivity2 extends WeCareBaseActivity	{
	private static String TAG_WifiActivity2 = "WifiActivity2";
	
	private MyWifiUtility mWifiAdmin;
	private Button scan_button;
	private TextView wifi_result_textview;
	private String[] mStrWifiList;
	private List<ScanResult> wifiList;
	private WifiInfo currentWifiInfo;
	/**
	 * Index of the chosen entry in both mStrWifiList and wifiList. This works because getWifiList
	 * fills both from the same scan in the same order.
	 */
	private int wifiIndex;
	String mSSID, mPassword;
	int mCypertype;
	protected Thread mThread;
	protected MyProgressingDialog mMyProgressingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.engineering_wifi2_frame);

			mWifiAdmin = new MyWifiUtility(this);
		
			// These start out as the current connection's values, so the refresh called from
			// onStart can show them before any connection is made here.
			mSSID = mWifiAdmin.getSSID();
			mCypertype = mWifiAdmin.getCipherType();
			Log.d(TAG_WifiActivity2, "----onCreate");
	}
	
    @Override    
    protected void onStart() 
    { 
    	super.onStart();
		setTitle(R.string.info_wifi_demo, false, false);
		// Runs every time the screen becomes visible, so the status text is rebuilt after
		// returning from another screen.
		refresh();
    }
    
    @Override
	public void onResume(){
		super.onResume();
		Log.d(TAG_WifiActivity2, "----onResume");
	}
    
	@Override
	public void setContents(){
		super.setContents();
		scan_button = (Button) findViewById(R.id.scan_button);
		wifi_result_textview = (TextView) findViewById(R.id.wifi_result_textview);
		
		Drawable b_selector = getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound); 
		scan_button.setBackground(b_selector);

		int textcolor_title = getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal);
		scan_button.setTextColor(textcolor_title);

		b_selector = getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mDataAreaSelectorBorder); 
		wifi_result_textview.setBackground(b_selector);

		int textcolor_white = getResources().getColor(mLocalUserDataService.mWeCareTheme.mDataAreaTextColorNormal);
		wifi_result_textview.setTextColor(textcolor_white);
	}
	
	@Override
	public void setListeners(){
		super.setListeners();
		scan_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan only runs when checkState reports WifiManager.WIFI_STATE_ENABLED; in
				// every other state a toast is shown instead.
				if (mWifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
		    		mStrWifiList = getWifiList();
		    		selectWifi();
		    	}
		    	else {
		    		Toast.makeText(WifiActivity2.this, "wifi NOT enabled", Toast.LENGTH_SHORT).show();
		    	}
				return;
			}});
	}
	
	/**
	 * Returns one display string per scan result: the SSID followed by its cipher type string,
	 * plus a "connected" label for the network currently joined. Returns null when there are no
	 * results.
	 */
	public String[] getWifiList()	{
		Log.d(TAG_WifiActivity2, "----getWifiList");
		mWifiAdmin.refresh();
		wifiList = mWifiAdmin.getWifiList();
		currentWifiInfo = mWifiAdmin.getConnectionInfo();
		String[] strWifiList;
		if(wifiList != null && wifiList.size() > 0)
		{
			strWifiList = new String[wifiList.size()];
			for(int i=0; i<wifiList.size(); i++){
				ScanResult tmpResult = wifiList.get(i);
				int cyperType = mWifiAdmin.getCipherType(tmpResult);
				String strCiperType = mWifiAdmin.getCipherTypeString(cyperType);
				String tempStr = tmpResult.SSID;
				// WifiInfo.getSSID usually returns the SSID wrapped in double quotes, so both
				// forms are compared. For example, a scan SSID of Home matches a connection SSID
				// of "\"Home\"" through the second test.
				if(currentWifiInfo != null && (tempStr.equals(currentWifiInfo.getSSID()) || ("\"" + tempStr + "\"").equals(currentWifiInfo.getSSID()))) {
					tempStr = tempStr + strCiperType + " (" + mContext.getResources().getString(R.string.info_wifi_connectted) + ")";
				}
				else {
					tempStr = tempStr + strCiperType;
				}
				strWifiList[i] = tempStr;
			}
		}
		else {
			strWifiList = null;
		}
		
		return strWifiList;
	}
	
	public void selectWifi() {
		Log.d(TAG_WifiActivity2, "----selectWifi");
		AlertDialog.Builder builder = new AlertDialog.Builder(WifiActivity2.this);
		builder.setTitle("wifi");
		builder.setItems(mStrWifiList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				wifiIndex = which;
				// 3: ask for the password of the selected network
				mHandler.sendEmptyMessage(3);
			}
		});
		builder.show().setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Expects index to be valid for the current wifiList. The progress dialog's default
	 * "connecting" text is then replaced with one that names the SSID.
	 */
	public void connectWifiNetwork(int index, String password) {
		showProgressingDialog();
		String str_msg = mContext.getResources().getString(R.string.info_connecting) + "... (SSID=" + wifiList.get(index).SSID + ")";
		mMyProgressingDialog.showMessage(str_msg);
		mSSID = wifiList.get(index).SSID;
		mPassword = password;
		mCypertype = mWifiAdmin.getCipherType(wifiList.get(index));
		// Any earlier connect thread is interrupted and dropped before a new one starts. interrupt
		// only sets that thread's interrupt flag; it does not force the thread to stop.
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}

		mThread = new Thread(runnableConnectWifiNetwork);
		if (mThread != null) {
			mThread.start();
		}		
	}
	
	/**
	 * Created on the UI thread as a field initializer, so handleMessage runs there. This lets the
	 * worker thread's result update dialogs and views.
	 */
	Handler mHandler = new Handler()  
    {  
        public void handleMessage(Message msg)  
        {  
        	// Runs for every message. For message 3 no progress dialog exists yet, and the null
        	// check in dismissProgressingDialog makes that harmless.
        	dismissProgressingDialog();
        	Log.d(TAG_WifiActivity2, "----handleMessage, msg.what=" + msg.what);
        	
        	switch (msg.what)	  
        	{  
	        	// 88: connect succeeded, 89: connect failed
	        	case 88:  
	        	// Success and failure are handled the same way: refresh reads the live connection
	        	// state, so the status text shows the actual outcome either way.
	        	case 89:  
	        		refresh();
	        		break;

	        	// 3: ask for the password of the selected network
	        	case 3:
	        		LayoutInflater factory = LayoutInflater.from(WifiActivity2.this);
					final View layout = factory.inflate(R.layout.engineering_wifi2_dialog, null);

	    			AlertDialog.Builder builder = new AlertDialog.Builder(WifiActivity2.this);
	    			builder.setTitle(mContext.getResources().getString(R.string.info_input_pwd))
	    			.setView(layout);	    			
					final EditText passowrdText = (EditText)layout.findViewById(R.id.password_edittext);
	    			builder.setPositiveButton(mContext.getResources().getString(R.string.info_confirm), new DialogInterface.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					connectWifiNetwork(wifiIndex, passowrdText.getText().toString());
	    				}
	    			}).show();
					break;
			}
        	// Outside the switch, so messages with any other code are just passed on to the base
        	// class after the dialog is dismissed.
        	super.handleMessage(msg);  
        }  
    };  
    
    /**
     * Reads mSSID, mPassword and mCypertype, which connectWifiNetwork sets before calling
     * Thread.start, so this thread sees those values. 88 means connect returned true and 89 means
     * it returned false.
     */
    private Runnable runnableConnectWifiNetwork = new Runnable()	{
		public void run()	{
			Message r_msg = new Message();
	    	boolean b_result = mWifiAdmin.connect(mSSID, mPassword, mCypertype);
	    	if (b_result)
	    		r_msg.what=88;
	    	else
	    		r_msg.what=89;

	    	mHandler.sendMessage(r_msg);
			return;
		}
	};
	
	private void showProgressingDialog() 
	{
		mMyProgressingDialog = new MyProgressingDialog(mContext);
		
		// Because the dialog cannot be cancelled, the back key does not close it. The cancel
		// listener then fires only if cancel() is called directly on the dialog.
		mMyProgressingDialog.setCancelable(false);
		mMyProgressingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				Toast.makeText(mContext, getString(R.string.info_sync) + getString(R.string.info_cancel), Toast.LENGTH_LONG).show();
				return;
			}
		});
		
		mMyProgressingDialog.show();
		mMyProgressingDialog.showMessage(R.string.info_connecting);
		
		return;
	}
	
	/**
	 * Clearing the reference means a second call does nothing, so extra handler messages cannot
	 * dismiss the dialog twice.
	 */
	private void dismissProgressingDialog() {
		if(mMyProgressingDialog != null) {
			mMyProgressingDialog.dismiss();			
		}
		mMyProgressingDialog = null;
		return;
	}

	
	/**
	 * When connected, shows mSSID, the cipher type string, the IP address and the DHCP gateway,
	 * netmask and address, each converted with intToIp. Otherwise shows mSSID with a failure
	 * notice. mSSID is the last network tried here, not necessarily the one the device is actually
	 * on.
	 */
	public void refresh() {

		if (mWifiAdmin.isWifiConnected()) 
		{
		String str_wifi = mContext.getResources().getString(R.string.info_current_network) + mSSID
				+ mWifiAdmin.getCipherTypeString(mCypertype)
				+ " ip:" + MyWifiUtility.intToIp(mWifiAdmin.getIpAddress())
				+ "\n\n";

		DhcpInfo dhcpInfo = mWifiAdmin.getDhcpInfo();

	    String str_dhcpinfo = "DHCP gateway: " + MyWifiUtility.intToIp(dhcpInfo.gateway)
	    		+ "\nDHCP netmask: " + MyWifiUtility.intToIp(dhcpInfo.netmask) 
	    		+ "\nDHCP ipaddress: " + MyWifiUtility.intToIp(dhcpInfo.ipAddress) 
	    		+ "\n";
	    
		int textcolor_white = mContext.getResources().getColor(R.color.white);
		wifi_result_textview.setTextColor(textcolor_white);
	    wifi_result_textview.setText(str_wifi + str_dhcpinfo);
		}
		else {
			String str_wifi = mContext.getResources().getString(R.string.info_current_network) + " (" + mSSID + "): "
					+ mContext.getResources().getString(R.string.info_wifi_connection_failure);
			
			int textcolor_white = mContext.getResources().getColor(R.color.white);
			wifi_result_textview.setTextColor(textcolor_white);
			wifi_result_textview.setText(str_wifi);
		}
	}
}
