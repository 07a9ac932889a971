/*
 * Lists TzggFJBean attachments in a list view, showing each one's fjmc and a size derived from
 * fjsize. Items are only appended, and each add notifies the view. Rows reuse convertView and its
 * tagged ViewHolder, so the view lookups run once per inflated row.
 */
package com.obbetia.android.Obbetia.ui.tzgg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.List;

public class TzggDetailAdapter extends BaseAdapter {
	private Context mContext;
	
	private ArrayList<TzggFJBean> mListItemData;
	
	public TzggDetailAdapter(Context context) {
		mContext = context;
		mListItemData = new ArrayList<TzggFJBean>();
	}
	
	public void addItem(TzggFJBean obj) {
		mListItemData.add(obj);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Unlike addItem, this notifies once for the whole batch; an empty list still triggers a
	 * notify.
	 */
	public void addItems(List<TzggFJBean> obj) {
		for (TzggFJBean item : obj)
		{
			mListItemData.add(item);
		}
		this.notifyDataSetChanged();
	}	
	
	public ArrayList<TzggFJBean> getListItemData() {
		return mListItemData;
	}

	public int getCount() {
		return mListItemData.size();
	}

	public Object getItem(int position) {
		return mListItemData.get(position);
	}

	/**
	 * Every item reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TzggFJBean data = mListItemData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tzgg_fj_item, parent, false);	
			
			holder.tzgg_fj_item_title_tv = (TextView) convertView.findViewById(R.id.tzgg_fj_item_title_tv);
			holder.tzgg_fj_item_size_tv = (TextView) convertView.findViewById(R.id.tzgg_fj_item_size_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		
		holder.tzgg_fj_item_title_tv.setText(data.fjmc);
		// fjsize is divided by 1024.00 and rounded to a whole number before the suffix is added;
		// for example, 3584 gives 3.5, which rounds to 4.
		holder.tzgg_fj_item_size_tv.setText(Math.round(data.fjsize/1024.00) + "M");
		
		return convertView;
	}

	private  class ViewHolder {
		private TextView tzgg_fj_item_title_tv;
		private TextView tzgg_fj_item_size_tv;
	}

}
