/*
 * Adapter for a growing list of row maps. Each row is shown as one line of text taken from its
 * "khmc" value, using the khfl_bm_select_list_item layout. Rows are added one at a time or in bulk
 * and cleared together, and each change notifies the attached list view so it redraws.
 */
package com.obbetia.android.Obbetia.ui.khfl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KhflKhAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> mDataList;
	private Context mContext;
	private int selectItem = -1;
	private boolean ishideCbox = false;

	public KhflKhAdapter(Context context, boolean ishideCbox) {
		mContext = context;
		mDataList = new ArrayList<HashMap<String, Object>>();
		this.ishideCbox = ishideCbox;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void addItem(HashMap<String, Object> object) {
		mDataList.add(object);
		notifyDataSetChanged();
	}

	/**
	 * Notifies after each appended row, so an empty argument triggers no refresh. Rows are added
	 * by reference, not copied.
	 */
	public void addItems(ArrayList<HashMap<String, Object>> arrayList) {
		for (HashMap<String, Object> good : arrayList) {
			mDataList.add(good);
			notifyDataSetChanged();
		}
	}

	public void clearAllItem() {
		mDataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> goods = mDataList.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with parent and false applies the parent's layout params without attaching
			// the row; the list attaches the returned view itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.khfl_bm_select_list_item, parent, false);
			viewHolder.khfl_bm_select_list_item_tv = (TextView) convertView
					.findViewById(R.id.khfl_bm_select_list_item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.khfl_bm_select_list_item_tv.setText(goods.get("khmc")
				.toString());
		return convertView;
	}

	private class ViewHolder {
		private TextView khfl_bm_select_list_item_tv;
	}

}
