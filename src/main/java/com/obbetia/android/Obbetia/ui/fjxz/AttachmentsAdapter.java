/*
 * A BaseAdapter over a list of attachment maps. getView reads the "fjmc" and "fjsizes" keys into a
 * recycled row whose two TextViews are cached in a ViewHolder.
 */
package com.obbetia.android.Obbetia.ui.fjxz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AttachmentsAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, Object>> mDataList;
	private Context mContext;
	private int selectItem = -1;

	public AttachmentsAdapter(Context c) {
		mContext = c;
		// Starts empty; items are added by reference, never copied.
		mDataList = new ArrayList<HashMap<String, Object>>();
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
		return 0;
	}

	public void addItem(HashMap<String, Object> item) {
		mDataList.add(item);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<HashMap<String, Object>> list) {
		// Appends each map and notifies after each one; an empty list triggers no notification.
		for (HashMap<String, Object> good : list) {
			mDataList.add(good);
			notifyDataSetChanged();
		}
	}

	public void clearAllItem() {
		mDataList.clear();
		notifyDataSetChanged();
	}
	public void setSelectItem(int position) {  
        selectItem = position;  
        notifyDataSetChanged();  
    } 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String,Object> data = mDataList.get(position);
		ViewHolder viewHolder;
		// Inflates only when no recycled row is offered, and caches the looked-up views in the
		// row's tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.attachments_item, parent,false);

			viewHolder.tv_resouce_name = (TextView) convertView.findViewById(R.id.tv_resouce_name);
			viewHolder.fisize_tv = (TextView) convertView.findViewById(R.id.fisize_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String name = data.get("fjmc").toString();
		viewHolder.tv_resouce_name.setText(name);
		// Each item must contain "fjsizes" or toString throws NullPointerException;
		// AttachmentListView's constructor and getFileList both set it.
		viewHolder.fisize_tv.setText(data.get("fjsizes").toString());
		return convertView;
	}
	private class ViewHolder {
		private TextView tv_resouce_name,fisize_tv;
	}
}
