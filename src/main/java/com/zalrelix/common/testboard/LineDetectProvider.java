/*
 * Forwards calls to a native library: stringFromJNI for a text result, and testline, which
 * receives a calibration rectangle, a bitmap file name and line settings and returns a
 * _TestResult.
 */
package com.zalrelix.common.testboard;

public class LineDetectProvider {
	static {
		// Loaded once during class initialization, so a missing library fails there, before any
		// native method can be reached.
		System.loadLibrary("linedetectlib");
	}

	public LineDetectProvider() {
	}

	public String getStringFromJNI(int value) {
		return stringFromJNI(value);
	}

	public _TestResult detectLine(int cal_x_left, int cal_x_right, int cal_y_top,
			int cal_y_bottom, String str_bmpfilename, int linecount, boolean is_rotated, 
			int darkboard, int halfheight) {
		// the native side takes the rotation flag as an int
		int r_rotated=0;
		if(is_rotated){
			r_rotated=1;
		}
		_TestResult r_testresult=testline(cal_x_left, cal_x_right, cal_y_top,
				cal_y_bottom, str_bmpfilename, linecount,r_rotated,darkboard,halfheight);
		return r_testresult;
	}

	private native String stringFromJNI(int value);
	private native _TestResult testline(int cal_x_left, int cal_x_right, int cal_y_top,
			int cal_y_bottom, String str_bmpfilename, 
			int linecount, int rotated, int darkboard, int halfheight);
}
