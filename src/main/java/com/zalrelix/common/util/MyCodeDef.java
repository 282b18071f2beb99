/*
 * Turns a numeric code into a label of the form "(code) text"; codes without a case get "unknown
 * error".
 */
package com.zalrelix.common.util;

/**
 * 与盒子通信的结果码(Handler的msg.what)的文字。
 */
public class MyCodeDef {
	public static String errnoToString(int errno) {
		switch (errno) {
		case 1000: return "(1000) HTTP OK";
		case 1001: return "(1001) HTTP error";
		case 1002: return "(1002) connection exception";
		case 2002: return "(2002) file write error";
		default: return "(" + errno + ") unknown error";
		}
	}
}
