/*
 * Converts a Gregorian date to its Chinese lunar date and the stem-branch names of its year, month
 * and day, all worked out once in the constructor. The lunar fields come from ICU's
 * ChineseCalendar. The day index comes from the Julian day number, and the month index from an
 * approximate solar longitude. The getters only format these fields.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 公历日期(year, month 1-12, day)对应的农历日期及年、月、日干支(首页封面，仅中文显示)。
 * 农历由平台的ChineseCalendar计算；月干支按节气(太阳黄经，立春315度为寅月)，日干支按儒略日。
 */
public class MyLunarDate {
	private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
	private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String DIGITS = "一二三四五六七八九十";

	private final int mLunarYear;	// 60年周期中的第几年(1为甲子)
	private final int mLunarMonth;	// 1-12
	private final boolean mLeapMonth;
	private final int mLunarDay;
	private final int mMonthIndex;	// 0为甲子月起算的60周期序号
	private final int mDayIndex;	// 0为甲子日

	public MyLunarDate(Context context, int year, int month, int day) {
		TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
		Calendar noon = Calendar.getInstance(tz);
		noon.clear();
		noon.set(year, month - 1, day, 12, 0, 0);
		ChineseCalendar cc = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8:00"));
		cc.setTimeInMillis(noon.getTimeInMillis());
		mLunarYear = cc.get(ChineseCalendar.YEAR);
		mLunarMonth = cc.get(ChineseCalendar.MONTH) + 1;
		mLeapMonth = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		mLunarDay = cc.get(ChineseCalendar.DAY_OF_MONTH);

		// 儒略日数：1970-01-01为2440588，2000-01-01(戊午日)为2451545
		long jdn = Math.floorDiv(noon.getTimeInMillis() + 8 * 3600000L, 86400000L) + 2440588;
		// For example, 2000-01-01 gives (2451545 + 49) % 60 = 54, and index 54 picks 戊 (54 % 10)
		// and 午 (54 % 12).
		mDayIndex = (int) ((jdn + 49) % 60);

		// 太阳视黄经(低精度公式，误差约0.01度)，d为距J2000.0的日数
		double d = (noon.getTimeInMillis() - 946728000000L) / 86400000.0;
		double g = Math.toRadians(357.529 + 0.98560028 * d);
		double L = 280.459 + 0.98564736 * d + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
		// Counts 30-degree steps past 315 degrees; the double modulo keeps a negative L - 315
		// inside 0-360. For example, L = 290 gives 335 / 30 = 11, the 丑 month.
		int k = (int) Math.floor((((L - 315) % 360) + 360) % 360 / 30);	// 0为寅月 ... 11为丑月
		// A 子 or 丑 month in January or February still belongs to the previous solar year.
		int solarYear = (month <= 2 && k >= 10) ? year - 1 : year;	// 节气年从立春开始
		int yearStem = Math.floorMod(solarYear - 4, 10);
		int stem = (yearStem % 5 * 2 + 2 + k) % 10;
		int branch = (k + 2) % 12;
		// Finds the one index 0-59 that equals stem mod 10 and branch mod 12, which works because
		// the two always share parity. For example, stem 2 and branch 2 give (12 - 10 + 60) % 60 =
		// 2, which is 丙寅; the lowest sum, -55 + 60, is still non-negative.
		mMonthIndex = (6 * stem - 5 * branch + 60) % 60;
	}

	private static String ganzhi(int index) {
		return "" + GAN.charAt(index % 10) + ZHI.charAt(index % 12);
	}

	public String get_year_ganzhi() {
		return ganzhi(mLunarYear - 1) + "年";
	}

	public String get_lunar_date() {
		String r_day;
		if (mLunarDay == 10 || mLunarDay == 20 || mLunarDay == 30) {
			r_day = (mLunarDay == 10 ? "初" : mLunarDay == 20 ? "二" : "三") + "十";
		} else {
			r_day = DAY_TENS[mLunarDay / 10] + DIGITS.charAt(mLunarDay % 10 - 1);
		}
		return (mLeapMonth ? "闰" : "") + MONTHS[mLunarMonth - 1] + "月" + r_day;
	}

	public String get_month_ganzhi() {
		return ganzhi(mMonthIndex) + "月";
	}

	public String get_day_ganzhi() {
		return ganzhi(mDayIndex) + "日";
	}
}
