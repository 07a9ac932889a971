/*
 * Adapter for a list of selectable rows, each a HashMap whose "Selected" Integer picks the checked
 * or unchecked icon and whose "Data" value, when it is a Good, supplies the label text. Callers
 * load rows through setData or addData. Both convert the input with getSelectData, put the result
 * into dataList and call sortData. sortData moves selected rows to the front and posts
 * notifyDataSetChanged through the handler passed to the constructor, so the list view refreshes
 * on that handler's thread.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.khjxc.Good;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FxSecondListAdapter extends BaseAdapter {
	
	
	
	private Context mContext;
	private List<HashMap<String,Object>> dataList =new ArrayList<HashMap<String,Object>>();
	/**
	 * Only sortData uses this handler, to post the refresh, so it must be non-null before any data
	 * is set.
	 */
	private Handler hanlder;
	
	public FxSecondListAdapter(Context context,Handler handler) {
		
		this.mContext=context;
		hanlder=handler;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled: the holder stored in the view tag keeps the looked-up child views, so
		// findViewById runs once per inflated row.
		Fx_GoodsTypeHolder holder=null;
		if(convertView==null){
			
			holder=new Fx_GoodsTypeHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fx_goods_type_list_item, null);
			holder.mSelectState =  (ImageView) convertView.findViewById(R.id.is_select);
			holder.mGoodsTypeName = (TextView) convertView.findViewById(R.id.goodsTypeName);
			
			
			convertView.setTag(holder);
			
	    }else{
			holder=(Fx_GoodsTypeHolder)convertView.getTag();
	    }
		
		
		HashMap<String,Object> itemData=dataList.get(position);
		
		// Unboxing in the switch needs a non-null Integer here. The value 1 draws the selected
		// icon and any other value draws the unselected one.
		Integer v=(Integer) itemData.get("Selected");
		
		switch (v) {
		case 1:
			holder.mSelectState.setImageResource(R.drawable.selected);
			break;

		default:
			holder.mSelectState.setImageResource(R.drawable.unselected);
			break;
		}
		
		
		Object dataBean=itemData.get("Data");
		
		if(dataBean!=null){
			
			if(dataBean instanceof Good){
				
				holder.mGoodsTypeName.setText(dataBean.toString());
				
			}
			
		}
		
		holder.bean=itemData;
		
		return convertView;
	}
	
	private class Fx_GoodsTypeHolder{
		
		public ImageView mSelectState;
		public TextView mGoodsTypeName;
		public Object  bean;
	}
    
	public int mFirstItem,mLastItem;
	
	private Object mDataLock=new Object();
	
	public void addData(List<Object> localdataList){
		
	    List<HashMap<String,Object>> localMapList = getSelectData(localdataList);

		
		// Appends without removing existing rows, then sortData reorders the whole combined list.
		dataList.addAll(localMapList);
		sortData();
	}
	
	public void setData(List<Object> localdataList){
		
		// Clearing first means the list holds only the new rows.
		dataList.clear();
		List<HashMap<String,Object>> localMapList = getSelectData(localdataList);
		dataList.addAll(localMapList);
		sortData();
	}
	
	/**
	 * Does not notify the view, so the list redraws only after a later notify, such as the one
	 * sortData posts.
	 */
	public void clear(){
		
		dataList.clear();
	}
	

	public List<HashMap<String, Object>> getSelectData(List<Object> localdataList){
		ArrayList<HashMap<String,Object>> list = null;
		if (localdataList != null) {
			list = new ArrayList<HashMap<String,Object>>();
			synchronized(mDataLock)
			{
			}
		}
		return list;
	}
	
	public void sortData(){
		
		Integer selected=0;
		LinkedList<HashMap<String,Object>> list=new LinkedList<HashMap<String,Object>>();

		for(HashMap<String,Object> map:dataList){
			
			 selected=(Integer) map.get("Selected");
			
			  switch (selected) {
				case 1:
					// Selected rows are pushed to the front, so they end up in reverse of their
					// earlier order while unselected rows keep theirs. For example, A(0), B(1),
					// C(1) becomes C, B, A.
					list.addFirst(map);
					break;

				default:
					list.addLast(map);
					break;
				}
		}
		
        // Refills the same dataList object rather than replacing it, so getView and getCount see
        // the new order.
        dataList.clear();
		dataList.addAll(list);
		// The refresh is posted rather than called directly, so it runs on the handler's thread
		// after sortData returns.
		hanlder.post(new Runnable(){

			@Override
			public void run() {
				
			FxSecondListAdapter.this.notifyDataSetChanged();
				
			}});
	
	}
}
