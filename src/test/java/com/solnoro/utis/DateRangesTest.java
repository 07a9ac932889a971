package com.solnoro.utis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;

/** Quick query ranges (StringUtils.getDate, TimeUtils) and the date formats the screens use. */
public class DateRangesTest {
	private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");

	@Test
	public void presetsGiveYesterdayWeekAndMonth() throws Exception {
		Calendar c = Calendar.getInstance();
		String today = ymd.format(c.getTime());
		c.add(Calendar.DATE, -1);
		String yesterday = ymd.format(c.getTime());

		// 1 昨天
		assertArrayEquals(new String[] { yesterday, yesterday }, StringUtils.getDate(1));
		assertEquals(yesterday, TimeUtils.getYesterDate());

		// 2 本周: Monday to Sunday around today, the same as TimeUtils' "Monday"/"SunDay" keys
		String[] week = StringUtils.getDate(2);
		Calendar monday = Calendar.getInstance();
		monday.setTime(ymd.parse(week[0]));
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		monday.add(Calendar.DATE, 6);
		assertEquals(week[1], ymd.format(monday.getTime()));
		assertTrue(week[0].compareTo(today) <= 0 && today.compareTo(week[1]) <= 0);
		HashMap<String, String> map = TimeUtils.getWeekByDate();
		assertEquals(week[0], map.get("Monday"));
		assertEquals(week[1], map.get("SunDay"));

		// 3 本月: the 1st to today
		String first = today.substring(0, 8) + "01";
		assertArrayEquals(new String[] { first, today }, StringUtils.getDate(3));
		assertEquals(first, TimeUtils.getMonthStartDate());
	}

	@Test
	public void formatsDatesAndServerTimes() throws Exception {
		assertEquals(ymd.format(new java.util.Date()),
				TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));
		assertEquals("2024-01-02",
				TimeUtils.getTime(ymd.parse("2024-01-02"), TimeUtils.DATE_FORMAT_DATE));
		// notice times arrive with or without a time part; unreadable text is kept
		assertEquals("06-05", TimeUtils.getTime("2024-06-05 09:00:00", TimeUtils.MD_FORMAT_DATE));
		assertEquals("06-05", TimeUtils.getTime("2024-06-05", TimeUtils.MD_FORMAT_DATE));
		assertEquals("昨天", TimeUtils.getTime("昨天", TimeUtils.MD_FORMAT_DATE));
	}
}
