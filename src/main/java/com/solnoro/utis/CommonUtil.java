package com.solnoro.utis;

/**
 * 公共工具
 */
public class CommonUtil {
	private static long lastClickTime;

	/**
	 * true when the previous call was less than 800 ms ago.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long delta = time - lastClickTime;
		lastClickTime = time;
		return delta >= 0 && delta < 800;
	}
}
