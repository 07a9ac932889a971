package com.solnoro.utis;

import android.util.Log;

/**
 * Log wrapper; nothing is logged when DEBUG is false.
 */
public class LogUtil {
	private static final boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, String.valueOf(msg));
	}
}
