/*
 * Removes blanks from a string and maps null to an empty string.
 */
package com.zalrelix.common.util;

/**
 * 字符串工具。
 */
public class MyStringUtility {

	/**
	 * 去掉空格、制表符、回车和换行。
	 */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("[ \t\r\n]", "");
	}
}
