/*
 * Wraps WifiManager for scanning, saved networks and joining a network. refresh, which the
 * constructor calls, starts a scan and caches the scan results and the saved configurations. The
 * list getters, the SSID lookup and getCipherType() read those caches, so they show the last
 * refresh and not live state. Joining builds a config in createConfig, adds it with addNetwork and
 * enables it with disableOthers set.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalrelix.common.baseclass.WeCareConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * WifiManager的包装：扫描、已保存的网络、连接。SSID比较时带引号和不带引号的写法都算相同。
 * 加密类型：0无密码，1 WEP，2 WPA/WPA2。
 */
public class MyWifiUtility {
	private static final int CIPHER_NONE = 0, CIPHER_WEP = 1, CIPHER_WPA = 2;
	private static final String WECARE_SSID = "WeCare.me";

	private Context mContext;
	private WifiManager mWifiManager;
	private List<ScanResult> mWifiList = new ArrayList<ScanResult>();
	private List<WifiConfiguration> mWifiConfigurations = new ArrayList<WifiConfiguration>();

	public MyWifiUtility(Context context) {
		// Keeps the application context so this object does not hold an activity alive.
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		refresh();
	}

	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}

	private static String unquote(String ssid) {
		// Strips one pair of surrounding quotes, so "\"Home\"" becomes Home; a single quote
		// character and null are returned as they are.
		return (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
				? ssid.substring(1, ssid.length() - 1) : ssid;
	}

	public void refresh() {
		// startScan only requests a scan, so the results read next can come from an earlier scan.
		mWifiManager.startScan();
		List<ScanResult> r_list = mWifiManager.getScanResults();
		// Null answers become empty lists so callers can iterate without checks.
		mWifiList = (r_list == null) ? new ArrayList<ScanResult>() : r_list;
		List<WifiConfiguration> r_conf = mWifiManager.getConfiguredNetworks();
		mWifiConfigurations = (r_conf == null) ? new ArrayList<WifiConfiguration>() : r_conf;
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前连接的SSID(系统给出的带引号写法)，没有连接时为"NULL" */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		String r_ssid = (info == null) ? null : info.getSSID();
		// A missing connection info, an empty SSID or the system's unknown-SSID marker becomes the
		// literal "NULL".
		return (r_ssid == null || r_ssid.isEmpty() || r_ssid.equals(WifiManager.UNKNOWN_SSID)) ? "NULL" : r_ssid;
	}

	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void enableWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void disableWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public WifiConfiguration getWifiConfigurationBySSID(String ssid) {
		for (WifiConfiguration config : getConfiguration()) {
			// Compares with quotes removed on both sides; ssid must not be null, because unquote
			// returns null and equals would then throw.
			if (unquote(ssid).equals(unquote(config.SSID))) {
				return config;
			}
		}
		return null;
	}

	/** 加入盒子的WPA网络"WeCare.me"，失败时返回null */
	public WifiConfiguration createWeCareSSID() {
		WifiConfiguration config = createConfig(WECARE_SSID, WeCareConstants.WECAREBOX_WIFI_PASSWORD, CIPHER_WPA);
		// addNetwork returns -1 on failure; the id is kept in the config so connectWifiByConfig
		// reuses it instead of adding the network again.
		config.networkId = mWifiManager.addNetwork(config);
		return (config.networkId == -1) ? null : config;
	}

	public boolean connectWifiByConfig(WifiConfiguration config) {
		int r_id = (config.networkId != -1) ? config.networkId : mWifiManager.addNetwork(config);
		// The short-circuit means enableNetwork is never called with -1.
		return r_id != -1 && mWifiManager.enableNetwork(r_id, true);
	}

	public int getIpAddress() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// Returns 0 with no connection info, which intToIp prints as 0.0.0.0.
		return (info == null) ? 0 : info.getIpAddress();
	}

	public DhcpInfo getDhcpInfo() {
		DhcpInfo r_info = mWifiManager.getDhcpInfo();
		return (r_info == null) ? new DhcpInfo() : r_info;
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	public List<WifiConfiguration> getConfiguration() {
		return mWifiConfigurations;
	}

	public WifiInfo getConnectionInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/** 当前连接的网络的加密类型 */
	public int getCipherType() {
		// getSSID gives the quoted form, while ScanResult.SSID is unquoted. A network missing from
		// the last scan reads as open.
		String r_ssid = unquote(getSSID());
		for (ScanResult sr : mWifiList) {
			if (r_ssid.equals(sr.SSID)) {
				return getCipherType(sr);
			}
		}
		return CIPHER_NONE;
	}

	public int getCipherType(ScanResult result) {
		String caps = (result.capabilities == null) ? "" : result.capabilities;
		// RSN (WPA2) and SAE (WPA3) also map to the WPA type, and this test comes before the WEP
		// one.
		if (caps.contains("WPA") || caps.contains("RSN") || caps.contains("SAE")) {
			return CIPHER_WPA;
		}
		return caps.contains("WEP") ? CIPHER_WEP : CIPHER_NONE;
	}

	public String getCipherTypeString(int type) {
		switch (type) {
		case CIPHER_WEP: return "[WEP]";
		case CIPHER_WPA: return "[WPA]";
		default: return "[OPEN]";
		}
	}

	/** 连接ssid(替换已保存的同名网络)，在工作线程中调用 */
	public boolean connect(String ssid, String pwd, int cipher) {
		WifiConfiguration old = getWifiConfigurationBySSID(ssid);
		if (old != null) {
			// Removes the saved network with the same SSID so that the new password and cipher
			// replace it instead of adding a second entry.
			mWifiManager.removeNetwork(old.networkId);
		}
		int r_id = mWifiManager.addNetwork(createConfig(unquote(ssid), pwd, cipher));
		return r_id != -1 && mWifiManager.enableNetwork(r_id, true);
	}

	private static WifiConfiguration createConfig(String ssid, String pwd, int cipher) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a plain-text SSID inside double quotes.
		config.SSID = "\"" + ssid + "\"";
		switch (cipher) {
		case CIPHER_WPA:
			// Quotes mark the key as a passphrase rather than a hex key.
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		case CIPHER_WEP:
			// The ASCII WEP key goes in slot 0, which is used for sending, with shared-key
			// authentication.
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}
}
