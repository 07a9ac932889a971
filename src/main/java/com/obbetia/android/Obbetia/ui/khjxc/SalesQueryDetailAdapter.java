/*
 * Backs the sales detail list with an in-memory list of GoodSales rows that callers append to or
 * clear, each change notifying the list view. getView reuses row views through a ViewHolder stored
 * in the view's tag, so a recycled row only has its four text fields rewritten. getData exposes
 * the same list the adapter draws from, which the activity reads to total the footer.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;

public class SalesQueryDetailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GoodSales> mDataList;

	public SalesQueryDetailAdapter(Context context) {
		mContext = context;
		mDataList = new ArrayList<GoodSales>();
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public void addItem(GoodSales object) {
		mDataList.add(object);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<GoodSales> list) {
		for (GoodSales good : list) {
			mDataList.add(good);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live backing list, not a copy; changes made through it bypass
	 * notifyDataSetChanged.
	 */
	public ArrayList<GoodSales> getData() {
		return mDataList;
	}

	public void clearAllItem() {
		mDataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodSales data = mDataList.get(position);
		ViewHolder viewHolder;
		// A new row inflates its layout once and caches its text views in the tag; a recycled row
		// reads them back instead of searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sales_query_detail_item, parent, false);
			viewHolder.spxx02_tv = (TextView) convertView
					.findViewById(R.id.spxx02_tv);
			viewHolder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			viewHolder.quantity_tv = (TextView) convertView
					.findViewById(R.id.quantity_tv);
			viewHolder.money_tv = (TextView) convertView
					.findViewById(R.id.money_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.spxx02_tv.setText(data.SPXX02);
		viewHolder.price_tv.setText(data.PRICE);
		viewHolder.quantity_tv.setText(String.valueOf(data.QUANTITY));
		viewHolder.money_tv.setText(String.valueOf(data.MONEY));
		
		return convertView;
	}

	private class ViewHolder {
		private TextView spxx02_tv;
		private TextView price_tv;
		private TextView quantity_tv;
		private TextView money_tv;
	}

}
