package com.solnoro.utis;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView helpers.
 */
public class ListViewUtil {

	/**
	 * Sets the list's height to that of all its rows and dividers, for a list inside a scrolling
	 * page.
	 */
	public static void setListViewHight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int height = totalHeight + listView.getDividerHeight()
				* Math.max(adapter.getCount() - 1, 0);
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
