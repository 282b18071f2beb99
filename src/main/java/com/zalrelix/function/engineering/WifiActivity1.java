/*
 * A Wi-Fi test screen with five buttons, all routed through one click listener that switches on
 * the view id. Scan lists the raw scan results, and the AP list button lists the saved network
 * configurations; both write into tv_info. The start and stop buttons switch Wi-Fi on or off
 * through MyWifiUtility, and each of them (and check) toasts the state code that checkState
 * returns. init must run after setContentView, because it looks up the views from that layout.
 */
package com.zalrelix.function.engineering;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.MyWifiUtility;

import java.util.List;

public class WifiActivity1 extends WeCareBaseActivity{
    private Button scan, stop, check, start, bt_aplist;
    private TextView tv_info;
    /**
     * Holds the scan report text; getAllNetWorkList replaces it with a fresh buffer on each scan,
     * so results from earlier scans do not pile up.
     */
    private StringBuffer sb = new StringBuffer();
    private MyWifiUtility mWifiAdmin;
    private List<ScanResult> list;
    private ScanResult mScanResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engineering_wifi1_frame);
        mWifiAdmin = new MyWifiUtility(WifiActivity1.this);
        init();
    }
	
    @Override    
    protected void onStart() 
    { 
    	super.onStart();
		setTitle(R.string.info_wifi_demo, false, false);
    }
    
    public void init() { 
        tv_info = (TextView) findViewById(R.id.tv_info); 
        scan = (Button) findViewById(R.id.scan); 
        start = (Button) findViewById(R.id.start); 
        stop = (Button) findViewById(R.id.stop); 
        check = (Button) findViewById(R.id.check); 
        bt_aplist = (Button) findViewById(R.id.bt_aplist); 
        
		int textColor_NORMAL = mContext.getResources().getColor(R.color.white);
        // Both colour values are read from the same resource, so the labels and the buttons end up
        // the same white.
        int textColor2_NORMAL = mContext.getResources().getColor(R.color.white);
		tv_info.setTextColor(textColor_NORMAL);

		scan.setTextColor(textColor2_NORMAL);
		start.setTextColor(textColor2_NORMAL);
		stop.setTextColor(textColor2_NORMAL);
		check.setTextColor(textColor2_NORMAL);
		bt_aplist.setTextColor(textColor2_NORMAL);
        
	    // Each button gets its own MyListener instance, but the listener holds no state, so this
	    // behaves the same as sharing one.
	    scan.setOnClickListener(new MyListener()); 
	    start.setOnClickListener(new MyListener()); 
	    stop.setOnClickListener(new MyListener()); 
	    check.setOnClickListener(new MyListener()); 
	    bt_aplist.setOnClickListener(new MyListener()); 
    } 

    /**
     * Builds one block per scan result, in the order BSSID, SSID, capabilities, frequency and
     * level, with a blank line after each block. If getWifiList returns null, tv_info keeps its
     * previous text.
     */
    public void getAllNetWorkList() { 
        if (sb != null) { 
            sb = new StringBuffer(); 
        } 
        // The cached scan list is refreshed before it is read, so the report reflects the latest
        // data MyWifiUtility holds.
        mWifiAdmin.refresh();
        list = mWifiAdmin.getWifiList();
        if (list != null) { 
            for (int i = 0; i < list.size(); i++) { 
                mScanResult = list.get(i);                 
                sb = sb.append(mScanResult.BSSID + " ").append(mScanResult.SSID + " ").append(mScanResult.capabilities + " ").append(mScanResult.frequency + " ")  
                       .append(mScanResult.level + "\n\n");                 
            } 
           
            tv_info.setText("wifi networks:\n" + sb.toString()); 
        } 
    } 
    
    /**
     * Lists saved configurations, numbered from 1. For example, the first entry reads "1:
     * <SSID>(ID=<networkId>)". When Wi-Fi is not enabled, only a notice is shown. When the
     * configuration list is empty, tv_info is left unchanged.
     */
    public void displayAPlist() { 
    	int wifi_state = mWifiAdmin.checkState();
    	if (wifi_state != WifiManager.WIFI_STATE_ENABLED) {
    		tv_info.setText("wifi NOT enabled");   
    	}
    	else {
	        mWifiAdmin.refresh();
	
	        List<WifiConfiguration> wificonf = mWifiAdmin.getConfiguration();
	        // The SSID is printed as stored in the configuration, so any quotes it contains show
	        // up as-is.
	        if (wificonf.size()>0)
	        	{
		        String r_str = "";
		        for (int i=0;i<wificonf.size();i++) {
		        	WifiConfiguration amTask = (WifiConfiguration)wificonf.get(i);
		        	r_str = r_str + (i+1) + ": " + amTask.SSID + "(ID=" + amTask.networkId + ")\n";
		        }
	            tv_info.setText("wifi networks:\n" + r_str);   
	        }
    	}
    } 

	private class MyListener implements View.OnClickListener {
		@SuppressWarnings("deprecation")
        @Override 
		public void onClick(View v) {
	    	switch (v.getId()) {
		        case R.id.scan: 
		        	getAllNetWorkList();
		            break;
		        case R.id.start: 
		        	mWifiAdmin.enableWifi();
		            // The number in the toast is the raw value from checkState, the same kind of
		            // value that displayAPlist compares with WifiManager.WIFI_STATE_ENABLED.
		            Toast.makeText(WifiActivity1.this, "wifi state: " + mWifiAdmin.checkState(), Toast.LENGTH_SHORT).show(); 
		            break;
		        case R.id.stop: 
		        	mWifiAdmin.disableWifi();
		            Toast.makeText(WifiActivity1.this, "wifi state: " + mWifiAdmin.checkState(), Toast.LENGTH_SHORT).show(); 
		            break;
		        case R.id.check: 
		            Toast.makeText(WifiActivity1.this, "wifi state: " + mWifiAdmin.checkState(), Toast.LENGTH_SHORT).show(); 
		            break;
		        case R.id.bt_aplist: 
		            displayAPlist();
		            break;
		        default: break;
	    	}
		} 
    } 
}
