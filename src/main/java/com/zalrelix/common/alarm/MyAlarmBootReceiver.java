/*
 * Re-arms the stored alarms once the device has finished booting. It passes the current local
 * user's id and a medicine-alarm database helper to MyAlarmUtility.initAlarms. It then shows a
 * short toast built from three string resources.
 */
package com.zalrelix.common.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalrelix.R;
import com.zalrelix.common.db.MedicineAlarmDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyAlarmUtility;

public class MyAlarmBootReceiver extends BroadcastReceiver {
	private static String TAG_MyBootReceiver="MyBootReceiver";
	private LocalUserDataService mLocalUserDataService;
	private MedicineAlarmDBHelper mMedicineAlarmDBHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 如果是系统启动完成的广播
		if (intent.getAction().equals(
				"android.intent.action.BOOT_COMPLETED")) {
			mLocalUserDataService = new LocalUserDataService(context);
			mMedicineAlarmDBHelper=new MedicineAlarmDBHelper(context);

			MyAlarmUtility.initAlarms(context, mLocalUserDataService.mCurrentUser.getUserid(), mMedicineAlarmDBHelper);

			String r_msg=context.getResources().getString(R.string.app_name)+context.getResources().getString(R.string.info_reminder)+context.getResources().getString(R.string.info_settings);
			// The literal 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(context, r_msg, 0).show();
			Log.d(TAG_MyBootReceiver, "-onReceive");
		}
	}
}
