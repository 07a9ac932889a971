/*
 * Adapter that shows order goods, binding each GoodsInfoBean to a FxGoodsOrderItemView row.
 * setDataList replaces all rows. setRefreshDataList merges stock results into existing rows by
 * matching each row's spxh with a GoodStockBean's Spxh, then redraws. getGoodsInfoList hands out
 * the same list the adapter displays, so callers read and change the displayed rows directly.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.fx.bean.GoodStockBean;
import com.obbetia.android.Obbetia.ui.fx.bean.GoodsInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FxThirdStepAdapter extends BaseAdapter {
	
	private Activity mContext;

	private List<GoodsInfoBean> dataList =new ArrayList<GoodsInfoBean>();
	
    private Handler mHandler;
    
	public FxThirdStepAdapter(Activity mContext , Handler mHandler) {

		this.mContext = mContext;
		this.mHandler=mHandler;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public GoodsInfoBean getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GoodsInfoBean itemData = dataList.get(position);
		FxThridStepHolder holder = null;
		if (convertView == null) {

			holder = new FxThridStepHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fx_third_step_item, null);
			holder.fxGoodsOrderItemView = (FxGoodsOrderItemView) convertView.findViewById(R.id.fxGoodsOrderItemView);
			

			convertView.setTag(holder);

		} else {
			holder = (FxThridStepHolder) convertView.getTag();
		}
		// Every bind pushes the bean for this position into the row view, whether the row is new
		// or recycled.
		holder.fxGoodsOrderItemView.setData(itemData);
		return convertView;
	}
	
	public void setDataList(List<GoodsInfoBean> spxx) {
		
		synchronized (dataList) {
			
			dataList.clear();
		}
		
		// spxx must not be null, because addAll throws on null.
		dataList.addAll(spxx);
		
		this.notifyDataSetChanged();
	}

	public void setRefreshDataList(List<GoodStockBean> updateList) {

		// A null or empty update list changes nothing and skips the redraw.
		if(updateList != null && updateList.size() > 0){
			HashMap<String, GoodStockBean> updateMap = getUpdateMap(updateList);
			updateAdapterData(updateMap);
			this.notifyDataSetChanged();
		}
		
	}
	
	private synchronized void updateAdapterData(HashMap<String, GoodStockBean> updateMap){
		for(GoodsInfoBean bean : dataList){
			GoodStockBean tmp = updateMap.get(bean.spxh);
			if(tmp != null){
				// Only rows with a matching entry change, and the stock values overwrite that
				// row's kms, spbm, jqsl, des and jgfa.
				bean.kms = tmp.Kms;
				bean.spbm = tmp.Spbm;
				bean.jqsl = tmp.Jqsl;
				bean.des = tmp.des;
				bean.jgfa = tmp.ret;
			}
		}
		
	}
	
	private HashMap<String, GoodStockBean> getUpdateMap(List<GoodStockBean> updateList) {
		HashMap<String, GoodStockBean> goodStockMap = new HashMap<String, GoodStockBean>();
		for(GoodStockBean bean : updateList){
			// For duplicate Spxh values the later entry wins, because put overwrites the earlier
			// one.
			goodStockMap.put(bean.Spxh, bean);
		}
		return goodStockMap;
	}
	
	private class FxThridStepHolder {

		public FxGoodsOrderItemView fxGoodsOrderItemView;

	}
	
	public List<GoodsInfoBean> getGoodsInfoList() {
		
		// Returns the live list, not a copy.
		return dataList;
	}
}
