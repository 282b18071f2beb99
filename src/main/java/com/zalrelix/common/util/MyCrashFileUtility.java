/*
 * Deletes every entry in the crash file directory through MyFileUtility.deleteFile, returning
 * quietly when that directory cannot be listed.
 */
package com.zalrelix.common.util;

import com.zalrelix.common.baseclass.WeCareConstants;

import java.io.File;

public class MyCrashFileUtility {
	/**
	 * 删除崩溃日志目录中的文件。唯一的调用者传0，参数的含义不明，未用。
	 */
	public static void cleanCrashFiles(int type) {
		File[] files = new File(WeCareConstants.MY_SDCARD_FILEPATH_CRASH).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			MyFileUtility.deleteFile(f);
		}
	}
}
