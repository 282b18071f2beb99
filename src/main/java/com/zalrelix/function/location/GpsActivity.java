/*
 * Shows live GPS readings: the last known or latest location fills tv_1, while GPS status events
 * and provider status changes are added to the scrolling tv_2. onStart checks whether the GPS
 * provider is on. If it is, getLocation reads the last known fix; if not, the system location
 * settings are opened once, guarded by mFlag, and onActivityResult checks again on return.
 * setListeners registers both listeners, which feed updateView and tv_2 until onDestroy removes
 * them. The views must be bound in setContents before onStart or any listener callback uses them.
 */
package com.zalrelix.function.location;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.util.MyTimeUtility;
import com.zalrelix.common.widgets.VerticalScrollTextView;

import java.util.Iterator;

public class GpsActivity extends WeCareBaseActivity {
	private static final String TAG_GpsActivity = "GpsActivity";

	/** 位置服务管理器 */
	private LocationManager mLocationManager;

	/** GPS各种参数 */
	private TextView tv_1;

	/** GPS状态 */
	private VerticalScrollTextView tv_2;

	/** 跳转过设置界面后为true，不再跳转设置界面 */
	private boolean mFlag = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_frame);

		// 初始化LocationManager
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	protected void onStart() {
		super.onStart();

		Log.d(TAG_GpsActivity, "----onStart");

		// 设置标题
		setTitle(R.string.info_gps_demo, true, false);

		// 判断GPS模块是否开启，如果没有则开启
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// 获取参数
			getLocation();
		} else {
			tv_1.setText("GPS is disabled!");
			// mFlag is set when settings is opened, and again in onActivityResult. From then
			// on onStart shows the message but no longer opens settings.
			if (mFlag == false) {
				Toast.makeText(this, "请开启GPS...", Toast.LENGTH_SHORT).show();
				// 跳转到系统设置界面
				Intent i = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mFlag = true;
				startActivityForResult(i, 0);
			}

		}
	}

	public void onResume() {
		super.onResume();

		tv_2.invalidate();
	}

	protected void onDestroy() {
		super.onDestroy();

		// 取消注册
		mLocationManager.removeUpdates(mLocationListener);
		// Undoes both registrations made in setListeners; without this the LocationManager would
		// keep delivering callbacks to this destroyed activity.
		mLocationManager.removeGpsStatusListener(mGpsStatusListener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG_GpsActivity, "--onActivityResult");
		// requestCode and resultCode are not checked; only the current state of the GPS provider
		// decides what is shown.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			getLocation();
		} else {
			tv_1.setText("GPS is disabled!");
			// Setting mFlag again keeps onStart from reopening settings when the user came back
			// without turning GPS on.
			mFlag = true;
		}
	}

	@Override
	public void setContents() {
		super.setContents();
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (VerticalScrollTextView) findViewById(R.id.tv_2);
		
		tv_2.setTextColor(mContext.getResources().getColor(R.color.lightgreen));
		tv_2.setScrollEnable(true);
	}

	@Override
	public void setListeners() {
		// The 1 passed after the 1000 ms interval is a minimum distance of one metre between
		// location updates.
		super.setListeners();

		// 注册Listener
		mLocationManager.addGpsStatusListener(mGpsStatusListener);
		// 每隔1秒更新一次参数
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
	}

	/** 获取GPS参数 */
	private void getLocation() {
		// 选择可用的供应商
		String provider = mLocationManager.getBestProvider(getCriteria(), true);
		// 得到初始化后的GPS最后位置信息
		Location location = mLocationManager.getLastKnownLocation(provider);
		// 更新最新的参数
		updateView(location);
	}

	/** 更新GpsActivity界面的参数 */
	private void updateView(Location location) {
		// A null location, such as when no fix is cached or the provider is disabled, clears tv_1
		// instead of leaving old values on screen.
		if (location != null) {
			// location.getTime is in epoch milliseconds, and it is formatted down to the
			// millisecond.
			tv_1.setText("时间：" + MyTimeUtility.timestampToString(location.getTime(), "yyyy-MM-dd HH:mm:ss.SSS"));
			tv_1.append("\n经度：" + String.valueOf(location.getLongitude()));
			tv_1.append("\n纬度：" + String.valueOf(location.getLatitude()));
			tv_1.append("\n海拔：" + String.valueOf(location.getAltitude()));
			
			Log.i(TAG_GpsActivity, "时间：" + location.getTime());
			Log.i(TAG_GpsActivity, "经度：" + location.getLongitude());
			Log.i(TAG_GpsActivity, "纬度：" + location.getLatitude());
			Log.i(TAG_GpsActivity, "海拔：" + location.getAltitude());


		} else
			tv_1.setText("");
	}

	/** Gps监听器 */
	GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {

			case GpsStatus.GPS_EVENT_FIRST_FIX:
				tv_2.append("GPS第一次定位");
				tv_2.updateUI();
				Log.i(TAG_GpsActivity, "GPS第一次定位");
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// 获取当前状态
				Log.i(TAG_GpsActivity, "卫星状态改变");
				// Passing null lets LocationManager allocate a new GpsStatus rather than refill an
				// existing one.
				GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
				// 获取卫星颗数的默认最大值
				int maxSatellites = gpsStatus.getMaxSatellites();
				// 创建一个迭代器保存所有卫星
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
				int count = 0;
				// The loop only counts satellites and stops once count passes maxSatellites; with
				// a maximum of 2 and five satellites listed, it ends at count 3.
				while (iters.hasNext() && count <= maxSatellites) {
					iters.next();
					count++;
				}
				// Nothing is added when no satellites are listed, so tv_2 does not fill up with
				// zero counts.
				if (count > 0) {
					tv_2.append("搜索到" + count + "颗卫星");
					tv_2.updateUI();
				}
				break;

			case GpsStatus.GPS_EVENT_STARTED:
				// Unlike the other events, start uses setText, which wipes earlier status lines so
				// each GPS session begins a fresh log.
				tv_2.setText("GPS定位启动");
				tv_2.updateUI();
				Log.i(TAG_GpsActivity, "定位启动");
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				tv_2.append("GPS定位结束");
				tv_2.updateUI();
				Log.i(TAG_GpsActivity, "定位结束");
				break;
			}
		};
	};

	/** 位置变化监听器 */
	private LocationListener mLocationListener = new LocationListener() {
		// 当地理位置发生改变时触发
		public void onLocationChanged(Location location) {
			// 更新当前参数
			updateView(location);
		}

		// provider的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			// 当前状态为可见状态
			case LocationProvider.AVAILABLE:
				tv_2.append("当前GPS状态为可见状态");
				tv_2.updateUI();
				Log.i(TAG_GpsActivity, "当前GPS状态为可见状态");
				break;
			// 当前状态为服务区外状态
			case LocationProvider.OUT_OF_SERVICE:
				tv_2.append("当前GPS状态为服务区外状态");
				tv_2.updateUI();
				Log.i(TAG_GpsActivity, "当前GPS状态为服务区外状态");
				break;
			// 当前状态为暂停服务状态
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				tv_2.append("当前GPS状态为暂停服务状态");
				tv_2.updateUI();
				Log.i(TAG_GpsActivity, "当前GPS状态为暂停服务状态");
				break;
			}
		}

		// provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {
			// The cached fix for the newly enabled provider may be null, in which case updateView
			// clears tv_1.
			Location location = mLocationManager.getLastKnownLocation(provider);
			// 更新位置
			updateView(location);
		}

		// provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {
			// Passing null clears the readings in tv_1 while the provider is off.
			updateView(null);
		}
	};

	/** 实例化一个Criteria对象，设置Criteria的属性 */
	private Criteria getCriteria() {
		// getLocation passes these criteria to getBestProvider with enabledOnly true, so the
		// provider whose last fix is shown may differ from the GPS provider that onStart checked.
		Criteria criteria = new Criteria();
		// 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求速度
		criteria.setSpeedRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

}
