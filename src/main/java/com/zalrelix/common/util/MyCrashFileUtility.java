package com.zalrelix.common.util;

import com.zalrelix.common.baseclass.WeCareConstants;

import java.io.File;

public class MyCrashFileUtility {
	/**
	 * 删除崩溃日志目录中的文件，保留最新的keep个(0为全部删除)。
	 */
	public static void cleanCrashFiles(int keep) {
		File[] files = new File(WeCareConstants.MY_SDCARD_FILEPATH_CRASH).listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files, new java.util.Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (int i = Math.max(keep, 0); i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			}
		}
	}
}
