package com.obbetia.android.Obbetia.ui.sp.executor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the person picker: maps with RYMC, an optional GWFZMC and a Boolean "isCheck" that the
 * picker toggles. The rows are the maps themselves, so a toggle shows after notifyDataSetChanged.
 */
public class ExecutopPopAdapter extends BaseAdapter
{
	private Context								mContext;
	private ArrayList<HashMap<String, Object>>	mDataList;

	public ExecutopPopAdapter(Context context)
	{
		mContext = context;
		mDataList = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Appends without notifying; callers notify once after a batch.
	 */
	public void addItem(HashMap<String, Object> item)
	{
		mDataList.add(item);
	}

	public void clearItems()
	{
		mDataList.clear();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<HashMap<String, Object>> getmDataList()
	{
		return mDataList;
	}

	@Override
	public int getCount()
	{
		return mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewsHolder holder;
		if (convertView == null)
		{
			holder = new ViewsHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.executop_pop_item, parent, false);
			holder.name_tv = (TextView) convertView.findViewById(R.id.textView1);
			holder.post_tv = (TextView) convertView.findViewById(R.id.textView2);
			holder.check_cbox = (CheckBox) convertView.findViewById(R.id.ischeck);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewsHolder) convertView.getTag();
		}
		HashMap<String, Object> item = mDataList.get(position);
		holder.name_tv.setText(String.valueOf(item.get("RYMC")));
		// Rows from the recent-people cache or a search may carry no post.
		Object post = item.get("GWFZMC");
		holder.post_tv.setText(post == null ? "" : post.toString());
		Object isCheck = item.get("isCheck");
		holder.check_cbox.setChecked(isCheck != null && (Boolean) isCheck);
		return convertView;
	}

	private class ViewsHolder
	{
		public TextView	name_tv;
		public TextView	post_tv;
		public CheckBox	check_cbox;
	}
}
