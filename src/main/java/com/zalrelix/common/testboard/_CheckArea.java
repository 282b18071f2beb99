/*
 * Holds one rectangular area as left, top, right and bottom coordinates.
 */
package com.zalrelix.common.testboard;

/**
 * 图像上的检测区(左、上、右、下)。
 */
public class _CheckArea {
	public int checkXl;
	public int checkYt;
	public int checkXr;
	public int checkYb;
}
