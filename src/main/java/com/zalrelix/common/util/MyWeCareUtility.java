/*
 * Holds app-wide helpers: switching the locale of the resources, relaunching the launcher activity
 * in a fresh task, and building a debug package. The package step zips the files MyFileUtility
 * lists in each configured directory, encrypts the zip into a second file and hands that file to
 * an email chooser. A failure while zipping or encrypting returns before any email is offered.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

import com.zalrelix.common.baseclass.WeCareConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 应用级的工具：界面语言、重启应用、打包发送调试文件。
 */
public class MyWeCareUtility {

	/**
	 * languageId: WeCareConstants.ZALRELIX_LANGUAGE_CN(0)中文, ZALRELIX_LANGUAGE_EN(1)英文。
	 */
	public static void setAppLanguage(Resources resources, int languageId) {
		Configuration config = resources.getConfiguration();
		// Any id other than the English one, unknown ids included, selects simplified Chinese.
		config.locale = (languageId == WeCareConstants.ZALRELIX_LANGUAGE_EN) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * 清空任务栈，从启动界面重新开始(例如换了语言之后)。
	 */
	public static void restartWeCare(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// CLEAR_TASK with NEW_TASK drops the task's existing activities, so the launch activity
		// starts alone; NEW_TASK also lets a non-activity context start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * 把PATHS_WECARE_ZIP里的文件压缩成debug/wecare.zip，用DES加密成wecare.DES，再用邮件发出。
	 */
	public static void zipAndSendWeCareDebugPkg(Context context) {
		String path = MyFileUtility.getFilePath(context, WeCareConstants.MY_SDCARD_FILEPATH_DEBUG);
		// If the directory cannot be created, opening the zip stream throws and the method returns
		// before sending.
		new File(path).mkdirs();
		String zip = path + WeCareConstants.WECARE_ZIP_FILENAME;
		String des = path + "wecare.DES";
		try {
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				byte[] buffer = new byte[4096];
				for (String dir : WeCareConstants.PATHS_WECARE_ZIP) {
					for (String name : MyFileUtility.getFileList(dir)) {
						// Entry names keep each file under the sub-path of its directory; dir must
						// end with a separator because the file is opened at dir + name.
						out.putNextEntry(new ZipEntry(MyFileUtility.parseSubPath(dir) + "/" + name));
						try (InputStream in = new FileInputStream(dir + name)) {
							for (int n; (n = in.read(buffer)) > 0;) {
								out.write(buffer, 0, n);
							}
						}
						out.closeEntry();
					}
				}
			}
			new DESUtility("DES_KEY_PLACEHOLDER").encryptFile(zip, des);
		} catch (Exception e) {
			// Errors are only logged; returning here skips the email.
			e.printStackTrace();
			return;
		}
		new File(des).setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { WeCareConstants.WECARE_AUTHOR_EMAIL });
		intent.putExtra(Intent.EXTRA_SUBJECT, "WeCare debug package, " + MyTimeUtility.getCurrentTime(MyTimeUtility.DATE_FORMAT1));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(des)));
		intent.setType("application/octet-stream");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser also needs NEW_TASK because context need not be an activity.
		context.startActivity(Intent.createChooser(intent, "Send Email Using: ").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
