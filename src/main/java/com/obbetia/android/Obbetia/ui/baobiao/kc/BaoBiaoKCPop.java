/*
 * Wraps a PopupWindow holding a list of choices, each a map with name, id and an optional status.
 * The caller creates it with the item list, sets a BaoBiaoKCPopCallback and shows it under an
 * anchor view; tapping an enabled item reports its id and name through the callback and closes the
 * popup. Items whose status is "0" are drawn in gray and ignore taps. The inner adapter reads the
 * same list the popup holds.
 */
package com.obbetia.android.Obbetia.ui.baobiao.kc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaoBiaoKCPop{

	private PopupWindow popupWindow;
	private View mView;
	private BaoBiaoKCAdapter mAdapter;
	private ListView bao_biao_kc_pop_lv;
	/**
	 * Backing list shared with the adapter; every entry needs name and id values, while status may
	 * be absent.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;
	private BaoBiaoKCPopCallback mCallback;

	private Context mContext;

	public BaoBiaoKCPop(Context context, ArrayList<HashMap<String, Object>> arrayList) {
		mContext = context;
		this.arrayList = arrayList;
		
		mView = LayoutInflater.from(context).inflate(R.layout.bao_biao_kc_pop, null);
		
		popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// These sizes replace the MATCH_PARENT width given to the constructor, so the popup wraps
		// its content both ways.
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

		initListView();
	}

	private void initListView() {
		bao_biao_kc_pop_lv = (ListView) mView.findViewById(R.id.bao_biao_kc_pop_lv);
		mAdapter = new BaoBiaoKCAdapter(mContext);
		bao_biao_kc_pop_lv.setAdapter(mAdapter);

		bao_biao_kc_pop_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no callback set, taps do nothing and the popup stays open.
				if(mCallback != null){
					HashMap<String, Object> hashMap = arrayList.get(position);
					// id and name must be present, since toString on a missing value would throw
					// before the status check.
					String itemId = hashMap.get("id").toString();
					String name = hashMap.get("name").toString();
					if(hashMap.get("status") != null){
						String status = hashMap.get("status").toString();
						// Status "0" marks a disabled item: the tap returns without a callback or
						// dismissal; any other status, or none, is accepted.
						if("0".equals(status)){
							return ;
						}
					}
					mCallback.onSelectItem(itemId, name);
					dismiss();
				}
			}
		});
	}

	public void showAsDropDown(View parent) {
		// Focus and outside touch are switched on after showing, and update applies them to the
		// window already on screen.
		popupWindow.showAsDropDown(parent);
		popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
	
	/**
	 * This and setOnDismiss set the same single listener, so the last one set replaces the other.
	 */
	public void setDismissListener(PopupWindow.OnDismissListener onDismissListener){
		popupWindow.setOnDismissListener(onDismissListener);
	}
	
	public void setBaoBiaoKCPopCallback(BaoBiaoKCPopCallback cb){
		mCallback = cb;
	}
	
	public void setOnDismiss(PopupWindow.OnDismissListener listener){
		popupWindow.setOnDismissListener(listener);
	}
	
	class BaoBiaoKCAdapter extends BaseAdapter {

		public BaoBiaoKCAdapter(Context context) {
			
		}
		
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> data = arrayList.get(position);
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.bao_biao_kc_pop_item, null);
				holder.bao_biao_kc_pop_item_tv = (TextView) convertView.findViewById(R.id.bao_biao_kc_pop_item_tv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Text color is set in every branch because a recycled row may still carry a disabled
			// item's gray.
			if(data.get("status") != null){
				String status = data.get("status").toString();
				if("0".equals(status)){
					holder.bao_biao_kc_pop_item_tv.setTextColor(Color.GRAY);
				}else{
					holder.bao_biao_kc_pop_item_tv.setTextColor(Color.BLACK);
				}
			}else{
				holder.bao_biao_kc_pop_item_tv.setTextColor(Color.BLACK);
			}
			
			holder.bao_biao_kc_pop_item_tv.setText(data.get("name").toString());
			
			return convertView;
		}
		
		private class ViewHolder{
			private TextView bao_biao_kc_pop_item_tv;
		}
		
	}

	/**
	 * Receives the id and name strings of the chosen enabled item.
	 */
	public interface BaoBiaoKCPopCallback{
		void onSelectItem(String id, String name);
	}
}
