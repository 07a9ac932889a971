/*
 * Reads and writes values in one private SharedPreferences file named by PREFERENCE_NAME; each
 * method opens it again through the given context instead of keeping a reference.
 */
package com.solnoro.utis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in one shared preferences file.
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "solnoro_preferences";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit() writes synchronously and returns whether the change reached storage, and that
		// result is returned here.
		return prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * null when the key was never written.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}
}
