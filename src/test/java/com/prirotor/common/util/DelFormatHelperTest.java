/*
 * Checks DelFormatHelper conversions between Date and its string layouts. Those are the dashed
 * form, 14 digits, 17 digits, and an 8-digit day read as that day's midnight, all from one fixed
 * date.
 */
package com.prirotor.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class DelFormatHelperTest {

	@Test
	public void formatsAndParses() throws Exception {
		Date date = DelFormatHelper.fromSdfToDate("2026-12-18 09:05:07");
		// The 17-digit form is the 14 digits plus three digits of milliseconds, here 000.
		assertEquals("20261218090507000", DelFormatHelper.fromDateToSdf17(date));
		assertEquals(date, DelFormatHelper.fromSdf14ToDate("20261218090507"));
		assertEquals("20261218090507", DelFormatHelper.getNowTimeForString("2026-12-18 09:05:07"));
		assertEquals("2026-12-18 09:05:07", DelFormatHelper.fromDateToSdf(date));
		assertEquals(DelFormatHelper.fromSdfToDate("2026-12-18 00:00:00"), DelFormatHelper.getNowYearAndMonthDay("20261218"));
	}
}
