/*
 * Plain public integer fields holding image size and detection parameters, all 0 until set.
 */
package com.zalrelix.common.testboard;

/**
 * 配置文件里的GlobalParams：图像大小和识别参数。
 */
public class _GlobalParams {
	public int imageW;
	public int imageH;
	public int edgeThresh;
	public int lineThresh;
	public int winW;
	public int winH;
	public int halfheight;
	public int makeupH;
}
