/*
 * Handles package broadcasts by logging the package name for add and remove events. When the
 * removed package is "com.zalrelix" and the saved-context flag "installed_from_upgrade" reads
 * "yes", it clears the listed preference stores, deletes each cleanup path and shows a toast. The
 * flag is read on every broadcast, before the action is checked.
 */
package com.zalrelix.function.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyFileUtility;

/**
 * When the "com.zalrelix" package is removed after an upgrade flagged "yes", this clears five
 * preference files and every cleanup path.
 */
public class MyPkgInstallBootReceiver extends BroadcastReceiver {

	private static String TAG_PkgInstallReceiver = "PkgInstallReceiver";
	private LocalUserDataService mLocalUserDataService;

	@Override
	public void onReceive(Context context, Intent intent) {
		mLocalUserDataService = new LocalUserDataService(context);
		// Store names passed one by one to clearSharedPreferences.
		String[] tmp_sharedpre = { 	"MyPreference",
									"SavedContext",
									"DebugContext",
									"TestingResult",
									"Alarms"
									};

		String str_install_from_upgrade = mLocalUserDataService
				.readStringKeyFromSavedContext("installed_from_upgrade");
		int i;
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// Drops the 8-character "package:" scheme prefix, e.g. "package:com.zalrelix" becomes
			// "com.zalrelix".
			String packageName = intent.getDataString().substring(8);
			Log.d(TAG_PkgInstallReceiver, "-onReceive:PACKAGE_ADDED:"
					+ packageName);
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			String packageName = intent.getDataString().substring(8);
			Log.d(TAG_PkgInstallReceiver, "-onReceive:PACKAGE_REMOVED:"
					+ packageName);
			if (str_install_from_upgrade.equals("yes")
					&& packageName.equals("com.zalrelix")) {
				Log.d(TAG_PkgInstallReceiver, "-onReceive:StartActivity");
				/* Clear Files */
				for (i = 0; i < tmp_sharedpre.length; i++) {
					mLocalUserDataService.clearSharedPreferences(tmp_sharedpre[i]);
				}
				// Each cleanup entry is turned into a full path by getFilePath before it is
				// deleted.
				for (i = 0; i < WeCareConstants.PATHS_WECARE_CLEANUP.length; i++) {
					MyFileUtility.deleteFile(MyFileUtility.getFilePath(context,
							WeCareConstants.PATHS_WECARE_CLEANUP[i]));
				}
				Toast.makeText(context, "Ready2Restart",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
