package com.solnoro.utis;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null, "" or only whitespace. The text "null" is not blank.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Quick query range as {start, end}, both yyyy-MM-dd: 1 昨天 (yesterday to yesterday), 2 本周
	 * (Monday to Sunday), 3 本月 (the 1st to today). Any other type gives today to today.
	 */
	public static String[] getDate(int type) {
		String today = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE);
		switch (type) {
		case 1:
			String yesterday = TimeUtils.getYesterDate();
			return new String[] { yesterday, yesterday };
		case 2:
			java.util.HashMap<String, String> week = TimeUtils.getWeekByDate();
			return new String[] { week.get("Monday"), week.get("SunDay") };
		case 3:
			return new String[] { TimeUtils.getMonthStartDate(), today };
		default:
			return new String[] { today, today };
		}
	}

	/**
	 * 全角转半角: the ideographic space becomes ' ', U+FF01..U+FF5E shift down by 65248. null stays
	 * null.
	 */
	public static String toDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
