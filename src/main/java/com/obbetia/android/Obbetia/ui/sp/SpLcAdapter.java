/*
 * Adapter for a list of flow types, where each row is a server HashMap. The "lxmc" value is shown
 * as the row name. The row's icon is shown unless "xjbj" is 0. Rows only accumulate through
 * addItem; nothing here removes them.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpLcAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> dataList;
	private Context mContext;

	public SpLcAdapter(Context context) {
		this.mContext = context;
		dataList = new ArrayList<HashMap<String, Object>>();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null or empty list returns without notifying. Otherwise the rows are appended and the list
	 * is redrawn.
	 */
	public void addItem(ArrayList<HashMap<String, Object>> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		dataList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewsHolder view = null;
		// A recycled row reuses its tagged holder, so lookups happen only when a row is first
		// inflated.
		if (convertView == null) {
			view = new ViewsHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sp_lc_list_item, null);
			view.sp_lc_list_item_name_tv = (TextView) convertView
					.findViewById(R.id.sp_lc_list_item_name_tv);
			view.sp_lc_list_item_iv = (ImageView) convertView.findViewById(R.id.sp_lc_list_item_iv);
			convertView.setTag(view);
		} else {
			view = (ViewsHolder) convertView.getTag();
		}
		HashMap<String, Object> hashMap = dataList.get(position);
		// Each map needs a non-null "lxmc" and an Integer "xjbj"; a missing key throws while the
		// row is bound.
		view.sp_lc_list_item_name_tv.setText(hashMap.get("lxmc").toString());
		int xjbj = (Integer) hashMap.get("xjbj");
		if(xjbj==0){
			view.sp_lc_list_item_iv.setVisibility(View.GONE);
		}else{
			view.sp_lc_list_item_iv.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewsHolder {
		public TextView sp_lc_list_item_name_tv;
		public ImageView sp_lc_list_item_iv;
	}

}
