package com.zalrelix.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarDateTest {
	private static String cover(int y, int m, int d) {
		MyLunarDate l = new MyLunarDate(null, y, m, d);
		return l.get_year_ganzhi() + l.get_lunar_date() + " (" + l.get_month_ganzhi() + l.get_day_ganzhi() + ")";
	}

	@Test
	public void lunarDateLeapMonthAndGanzhi() {
		assertEquals("己卯年冬月廿五 (丙子月戊午日)", cover(2000, 1, 1));
		assertEquals("癸卯年闰二月初一 (乙卯月己卯日)", cover(2023, 3, 22));
		// month ganzhi turns at the solar term (小寒 2025-01-05), not at the lunar month
		assertEquals("甲辰年腊月初四 (丙子月壬申日)", cover(2025, 1, 3));
	}
}
