/*
 * Converts pixels to dp: 300 px at density 2.0 gives 150 dp.
 */
package com.zalrelix.common.util;

import android.content.Context;

public class MyWeelViewUtility {
	/** px转为dp */
	public static float pixelToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
