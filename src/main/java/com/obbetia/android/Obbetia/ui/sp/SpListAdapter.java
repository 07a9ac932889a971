/*
 * Backs the approval list with an in-memory list of SpDocuments rows. Callers append rows with
 * addItems or empty the list with clearAllItem, and each of these refreshes the list. getView
 * reuses row views through a ViewHolder kept in the view tag and fills the title, time and
 * submitter fields. It picks the person column by mType and shows the status text only while
 * mStatus is true.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.sp.SpListBaen.SpDocuments;

import java.util.ArrayList;

public class SpListAdapter extends BaseAdapter {
	
	private ArrayList<SpDocuments> mListItemData;
	private Context mContext;
	/**
	 * setStatus does not notify the list, so a change shows only on the next redraw.
	 */
	private boolean mStatus = false;
	/** 1显示申请人、2显示创建人*/
	private int mType = 1;

	public SpListAdapter(Context context, int type) {
		mContext = context;
		mListItemData = new ArrayList<SpDocuments>();
		mType = type;
	}

	/**
	 * Rows are appended in order and the list is notified once after the whole batch; a null
	 * argument throws.
	 */
	public void addItems(ArrayList<SpDocuments> listData) {
		for (SpDocuments data : listData) {
			mListItemData.add(data);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, so changes made through it skip notifyDataSetChanged.
	 */
	public ArrayList<SpDocuments> getListItemData() {
		return mListItemData;
	}

	@Override
	public int getCount() {
		return mListItemData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItemData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void clearAllItem() {
		mListItemData.clear();
		notifyDataSetChanged();
	}

	public void setStatus(boolean status) {
		mStatus = status;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent2) {
		SpDocuments data = mListItemData.get(position);
		ViewHolder viewHolder;
		// When there is no row to reuse, the layout is inflated and its text views are cached in
		// the tag for later reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.approval_list_item, parent2, false);
			
			viewHolder.approval_item_ngr_tv = (TextView) convertView
					.findViewById(R.id.approval_item_ngr_tv);
			viewHolder.approval_item_tjr_tv = (TextView) convertView
					.findViewById(R.id.approval_item_tjr_tv);
			viewHolder.approval_item_time_tv = (TextView) convertView
					.findViewById(R.id.approval_item_time_tv);
			viewHolder.approval_item_title_tv = (TextView) convertView
					.findViewById(R.id.approval_item_title_tv);
			viewHolder.approval_item_djzt_tv = (TextView) convertView
					.findViewById(R.id.approval_item_djzt_tv);
				convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Any type other than 1 or 2 leaves the person field with whatever text a reused row
		// showed last.
		if (mType == 1) {
			viewHolder.approval_item_ngr_tv.setText(data.sqrymc);
		} else if (mType == 2) {
			viewHolder.approval_item_ngr_tv.setText(data.cjry);
		}
		
		viewHolder.approval_item_title_tv.setText(data.dockey);
		viewHolder.approval_item_time_tv.setText(data.tjrq);
		viewHolder.approval_item_tjr_tv.setText(data.tjrymc);
		
		if (mStatus) {
			viewHolder.approval_item_djzt_tv.setVisibility(View.VISIBLE);
			viewHolder.approval_item_djzt_tv.setText(data.djzt);
		} else {
			// The status view is hidden and cleared so that a recycled row does not carry over an
			// earlier status.
			viewHolder.approval_item_djzt_tv.setVisibility(View.GONE);
			viewHolder.approval_item_djzt_tv.setText("");
		}
		
		return convertView;
	}

	private class ViewHolder {
		private TextView approval_item_title_tv;
		private TextView approval_item_ngr_tv;
		private TextView approval_item_time_tv;
		private TextView approval_item_tjr_tv;
		private TextView approval_item_djzt_tv;
	}
}
