/*
 * Adapter for the flow-detail rows shown in SpLcDetailDialog. Each HashMap row's "xmmc" value is
 * bound into a single text view. Rows are appended through addItem, which skips null or empty
 * input and otherwise refreshes the list.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpLcDetailAdapter extends BaseAdapter
{
	private List<HashMap<String, Object>> dataList;
	private Context mContext;
	

	public SpLcDetailAdapter(Context context)
	{
		this.mContext = context;
		dataList = new ArrayList<HashMap<String, Object>>();
		
	}

	@Override
	public int getCount()
	{
		return dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public void addItem(ArrayList<HashMap<String, Object>> data){
		if(data==null||data.size()==0){
			return;
		}
		dataList.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewsHolder view = null;
		// A recycled row reuses its tagged holder, so findViewById runs only when a row is first
		// inflated.
		if (convertView == null)
		{
			view = new ViewsHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sp_lcdetail_list_item, null);
			view.sp_lcdetail_list_item_name_tv = (TextView) convertView.findViewById(R.id.sp_lcdetail_list_item_name_tv);
			convertView.setTag(view);
		}
		else
		{
			view = (ViewsHolder) convertView.getTag();
		}
		HashMap<String, Object> hashMap = dataList.get(position);
		// The row map must hold a non-null "xmmc"; a missing key throws while the row is bound.
		view.sp_lcdetail_list_item_name_tv.setText(hashMap.get("xmmc").toString());
		return convertView;
	}

	private class ViewsHolder
	{
		public TextView sp_lcdetail_list_item_name_tv;

	}

}
