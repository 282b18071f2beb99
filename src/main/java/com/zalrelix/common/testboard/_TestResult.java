/*
 * Plain holder of public int and double fields, all zero until set; the explicit empty constructor
 * allows creating it before filling the fields.
 */
package com.zalrelix.common.testboard;

/**
 * 一条检测线的识别结果(也由linedetectlib的本地代码构造)。top/peak/bottom是检测区内的行偏移。
 */
public class _TestResult {
	public int top;
	public int peak;
	public int bottom;
	public double a;
	public double b;
	public double areaMax;
	public double areaAll;
	public double areaMaxW;
	public double areaAllW;
	public double areaAllR;
	public double delta;
	public double cv;

	public _TestResult() {
	}
}
