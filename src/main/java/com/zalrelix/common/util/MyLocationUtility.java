/*
 * Starts GPS position tracking through LocationManager when openGPSSettings is called, and shows a
 * toast on each location fix. getLocation reads the last known locations, then registers the
 * shared listener for updates every 1000 ms with no minimum distance.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

public class MyLocationUtility {
	private static String TAG_MyLocationUtility = "MyLocationUtility";

	private Context context = null;
	private LocationManager locationManager;

	/**
	 * GPS定位（这里使用了LocationManager类，需要GPS硬件设备）
	 * @param context
	 */
	public MyLocationUtility(Context context) {
		super();

		this.context = context;
	}

	public void openGPSSettings() {
		if (((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(context, "", 0).show();

			getLocation();
			return;
		}

		Toast.makeText(context, "", 0).show();

		getLocation();
	}

	private void getLocation() {
		// 获取位置管理服务
		String serviceName = Context.LOCATION_SERVICE;
		locationManager = (LocationManager) context.getSystemService(serviceName);

		String provider = LocationManager.GPS_PROVIDER; // 通过GPS获取位置

		Location location = locationManager.getLastKnownLocation(provider);
		if (location == null) {
			// 使用网络定位服务
			locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// This overload delivers callbacks on the calling thread's Looper, and it needs location
		// permission.
		locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
	}

	/**
	 * Only onLocationChanged acts; the provider and status callbacks are empty.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				Toast.makeText(context, "", 0).show();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
