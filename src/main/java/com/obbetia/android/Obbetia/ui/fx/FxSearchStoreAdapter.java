/*
 * Backs the store search list with a list of mixed item objects, rendering each row from a
 * recycled layout and checking the radio button of at most one selected index. FxCustomerMdBean
 * items are shown by getBM02 and StoreHouseBean items by CK02. Each holder keeps its item so click
 * handlers can read it back from the view tag.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerMdBean;
import com.obbetia.android.Obbetia.ui.fx.bean.StoreHouseBean;

import java.util.ArrayList;
import java.util.List;

public class FxSearchStoreAdapter extends BaseAdapter {

	private Context mContext;
	private List<Object> dataList = new ArrayList<Object>();
	/**
	 * -1 means no row is checked.
	 */
	private int mSelectIndex = -1;

	public FxSearchStoreAdapter(Context context) {
		mContext = context;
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

	public void clearAllItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FxSearchHolder holder = null;
		Object itemData = dataList.get(position);
		if (convertView == null) {
			holder = new FxSearchHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_listview_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
			convertView.setTag(holder);
		} else {
			holder = (FxSearchHolder) convertView.getTag();
		}

		// Both states are set every time because a recycled row still carries the check state from
		// the item it showed before.
		if (position == mSelectIndex) {
			holder.radioBtn.setChecked(true);
		} else {
			holder.radioBtn.setChecked(false);
		}
		// Lets a click handler recover this row's item through the view's tag.
		holder.bean = itemData;
		if (itemData instanceof FxCustomerMdBean) {
			fillDataByTypeMd(holder, itemData);
		} else if (itemData instanceof StoreHouseBean) {
			fillDataByTypeStoreHouse(holder, itemData);
		}
		return convertView;
	}

	private void fillDataByTypeStoreHouse(FxSearchHolder holder, Object itemData) {
		StoreHouseBean itemBean = (StoreHouseBean) itemData;
		holder.textView.setText(itemBean.CK02);
	}

	private void fillDataByTypeMd(FxSearchHolder holder, Object itemData) {
		FxCustomerMdBean itemBean = (FxCustomerMdBean) itemData;
		holder.textView.setText(itemBean.getBM02());
	}

	/**
	 * Replaces the rows when isAdd is false and appends them otherwise, then redraws. The list
	 * lock guards only the change, not the redraw.
	 */
	public void setDataList(List<Object> beanList, boolean isAdd) {
		synchronized (dataList) {
			if (!isAdd) {
				dataList.clear();
			}
			dataList.addAll(beanList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only this row is checked after the redraw; getView compares the index with adapter
	 * positions.
	 */
	public void setSelectPosition(int selectIndex) {
		mSelectIndex = selectIndex;
		notifyDataSetChanged();

	}

}
