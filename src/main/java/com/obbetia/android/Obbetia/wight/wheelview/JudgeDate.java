package com.obbetia.android.Obbetia.wight.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/**
	 * True when text is a real date in the pattern (e.g. "2024-02-29" with "yyyy-MM-dd"); empty
	 * text, other text and impossible dates such as "2023-02-30" give false.
	 */
	public static boolean isDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
