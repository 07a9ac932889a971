/*
 * Backs a selectable list of Good items, with a per-item isSelect flag that can be toggled by
 * position or set by merging in another list. Rows show SPXX02 and SPSL, plus a checkbox
 * reflecting isSelect unless the adapter was built to hide it. The merge marks matching items,
 * appends unknown ones, then reorders so selected items come first. Each mutating method ends with
 * notifyDataSetChanged so the attached list redraws.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GoodSelectAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Good> mDataList;
	private int selectItem = -1;
	/**
	 * When true, getView hides the checkbox, so selection state is kept in the data but not shown.
	 */
	private boolean ishideCbox = false;

	public GoodSelectAdapter(Context ctx, boolean ishideCbox) {
		this.mContext = ctx;
		mDataList = new ArrayList<Good>();
		this.ishideCbox = ishideCbox;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must identify rows by position, not id.
		return 0;
	}

	public void addItem(Good object) {
		mDataList.add(object);
		notifyDataSetChanged();
	}

	/**
	 * Notifies once per added item; an empty list adds nothing and sends no notification.
	 */
	public void addItems(ArrayList<Good> items) {
		for (Good item : items) {
			mDataList.add(item);
			notifyDataSetChanged();
		}
	}

	public void clearAllItem() {
		mDataList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Flips isSelect on the item at this adapter index; an index outside 0..getCount()-1 throws
	 * from ArrayList.get.
	 */
	public void setSelectItem(int position) {
		Good good = mDataList.get(position);
		if (good.isSelect) {
			good.isSelect = false;
		} else {
			good.isSelect = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * For each incoming good, an existing item with the same SPXX01 is marked selected; a good
	 * with no match is appended with its own isSelect unchanged. A match only sets the flag to
	 * true and never clears it, so earlier selections survive.
	 */
	public void setSelectItem(ArrayList<Good> goods) {
		for (Good good : goods) {
			boolean isHas = true;
			for (Good good2 : mDataList) {
				if (good.SPXX01 == good2.SPXX01) {
					good2.isSelect = true;
					isHas = false;
					break;
				}
			}
			if (isHas)
				mDataList.add(good);
		}
		// Collections.sort is stable, so items keep their relative order within the selected and
		// unselected groups.
		Collections.sort(mDataList, new SortData());
		notifyDataSetChanged();
	}

	private class SortData implements Comparator {
		/**
		 * 使选择的项目排在没有选择的项目前面
		 */
		public int compare(Object group1, Object group2) {
			Good p1 = (Good) group1;
			Good p2 = (Good) group2;
			String a = "fale";
			String b = "fale";
			if (p1.isSelect)
				a = "true";
			if (p2.isSelect)
				b = "true";
			// Reversed string comparison puts selected items first: with p1 selected and p2 not, a
			// is "true" and b is "fale", and 'f' (102) minus 't' (116) gives -14, so p1 sorts
			// ahead; equal flags give 0.
			return b.compareTo(a);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Good data = mDataList.get(position);
		ViewHolder holder;
		// Row views are recycled: a new row is inflated and its child views cached in a ViewHolder
		// tag only when convertView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.good_select_item, parent, false);
			holder.good_select_item_cbox = (CheckBox) convertView.findViewById(R.id.good_select_item_cbox);
			holder.good_select_item_xh_tv = (TextView) convertView.findViewById(R.id.good_select_item_xh_tv);
			holder.good_select_item_sl_tv = (TextView) convertView.findViewById(R.id.good_select_item_sl_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.good_select_item_xh_tv.setText(data.SPXX02);
		holder.good_select_item_sl_tv.setText(String.valueOf(data.SPSL));
		// The checked state is written only when the checkbox is visible; a hidden checkbox keeps
		// whatever state it had.
		if (ishideCbox) {
			holder.good_select_item_cbox.setVisibility(View.GONE);
		} else {
			holder.good_select_item_cbox.setVisibility(View.VISIBLE);
			holder.good_select_item_cbox.setChecked(data.isSelect);
		}
		return convertView;
	}

	private class ViewHolder {
		private CheckBox good_select_item_cbox;
		private TextView good_select_item_xh_tv;
		private TextView good_select_item_sl_tv;
	}

}
