package com.solnoro.utis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 时间工具
 */
public class TimeUtils {
	private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static final SimpleDateFormat MD_FORMAT_DATE = new SimpleDateFormat(
			"MM-dd");

	public static String getTime(Date date, SimpleDateFormat dateFormat) {
		return dateFormat.format(date);
	}

	/**
	 * Reformats a server time ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"); text that is neither is
	 * returned as it is.
	 */
	public static String getTime(String time, SimpleDateFormat dateFormat) {
		if (time == null) {
			return null;
		}
		try {
			return dateFormat.format(DEFAULT_DATE_FORMAT.parse(time));
		} catch (ParseException e) {
			try {
				return dateFormat.format(DATE_FORMAT_DATE.parse(time));
			} catch (ParseException e1) {
				return time;
			}
		}
	}

	public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
		return getTime(new Date(), dateFormat);
	}

	/**
	 * 昨天, yyyy-MM-dd.
	 */
	public static String getYesterDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		return getTime(calendar.getTime(), DATE_FORMAT_DATE);
	}

	/**
	 * This week's Monday and Sunday (the week runs Monday to Sunday), yyyy-MM-dd, under the keys
	 * "Monday" and "SunDay".
	 */
	public static HashMap<String, String> getWeekByDate() {
		Calendar calendar = Calendar.getInstance();
		// Monday 0 ... Sunday 6
		int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		calendar.add(Calendar.DATE, -offset);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Monday", getTime(calendar.getTime(), DATE_FORMAT_DATE));
		calendar.add(Calendar.DATE, 6);
		map.put("SunDay", getTime(calendar.getTime(), DATE_FORMAT_DATE));
		return map;
	}

	/**
	 * The 1st of the current month, yyyy-MM-dd.
	 */
	public static String getMonthStartDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return getTime(calendar.getTime(), DATE_FORMAT_DATE);
	}
}
