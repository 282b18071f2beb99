/*
 * Empties the app's internal cache, external cache or files directory, recursing through
 * subdirectories while keeping the top directory itself.
 */
package com.zalrelix.common.util;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存和文件。
 */
public class MyDataCleanManager {
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void cleanExternalCache(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	private static void deleteContents(File dir) {
		File[] files = (dir == null) ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// A directory must be emptied before File.delete can remove it.
				deleteContents(f);
			}
			f.delete();
		}
	}
}
