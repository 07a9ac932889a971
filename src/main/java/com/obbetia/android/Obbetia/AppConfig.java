/*
 * Holds the app-wide page size, ten items per page, used for paging.
 */
package com.obbetia.android.Obbetia;

public class AppConfig {

	/**
	 * 页面显示的条数(分页用)
	 */
	public final static int PAGE_SIZE = 10;

}
