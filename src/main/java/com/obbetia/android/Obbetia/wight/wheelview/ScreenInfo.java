/*
 * Reads the pixel height of the activity's default display once, in the constructor; getHeight
 * returns that stored value and never re-reads it.
 */
package com.obbetia.android.Obbetia.wight.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display in pixels.
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
