/*
 * Queries connectivity through ConnectivityManager. The mobile-data getter and setter find methods
 * by name through reflection, and any failure reads as false or is ignored. The connected-type
 * checks read the active network.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

/**
 * 网络连接的查询；移动数据开关用ConnectivityManager的隐藏方法(反射)，系统不提供时读为关、设置无效。
 */
public class MyNetworkUtility {
	private static ConnectivityManager getCM(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean getMobileDataStatus(Context context, String getterName) {
		try {
			// getterName must be a no-argument method declared on ConnectivityManager itself,
			// since getDeclaredMethod skips inherited methods; a null or non-Boolean result also
			// lands in the catch.
			Method m = ConnectivityManager.class.getDeclaredMethod(getterName);
			m.setAccessible(true);
			return (Boolean) m.invoke(getCM(context));
		} catch (Exception e) {
			return false;
		}
	}

	public static void setMobileDataStatus(Context context, boolean enabled) {
		try {
			Method m = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			m.setAccessible(true);
			m.invoke(getCM(context), enabled);
		} catch (Exception e) {
			// not available on this system
		}
	}

	/** ConnectivityManager.TYPE_WIFI/TYPE_MOBILE...，没有连接时为-1 */
	public static int getConnectedType(Context context) {
		NetworkInfo info = getCM(context).getActiveNetworkInfo();
		// A network that is active but not yet connected counts as none.
		return (info != null && info.isConnected()) ? info.getType() : -1;
	}

	public static boolean isWifiConnected(Context context) {
		return getConnectedType(context) == ConnectivityManager.TYPE_WIFI;
	}
}
