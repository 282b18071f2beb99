/*
 * Rounds a double half-up through its decimal string form, and returns NaN and infinities
 * unchanged.
 */
package com.zalrelix.common.util;

import java.math.BigDecimal;

public class MyMathUtility {
	/** 四舍五入保留places位小数，如10.85 -> 10.9 */
	public static double roundDouble(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Double.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
