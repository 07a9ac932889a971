/*
 * Adapts a mixed list of customer-store and storehouse items to radio-button rows, showing each
 * item's name and checking only the row at mSelectIndex. Rows are recycled through a
 * YjpdSearchHolder kept as the view tag, and each holder carries its item in bean for click
 * handlers to read. setDataList replaces or appends items and setSelectPosition moves the check
 * mark; both redraw the list.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.fx.bean.StoreHouseBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomerMdBean;

import java.util.ArrayList;
import java.util.List;

public class YjpdSearchStoreAdapter extends BaseAdapter {

	private Context mContext;
	private List<Object> dataList = new ArrayList<Object>();
	/**
	 * -1 means no row is checked.
	 */
	private int mSelectIndex = -1;

	public YjpdSearchStoreAdapter(Context context) {
		this.mContext = context;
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
		YjpdSearchHolder holder = null;
		Object itemData = dataList.get(position);
		if (convertView == null) {
			holder = new YjpdSearchHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.simple_listview_item, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			holder.radioBtn = (RadioButton) convertView
					.findViewById(R.id.radioBtn);
			convertView.setTag(holder);
		} else {
			holder = (YjpdSearchHolder) convertView.getTag();
		}
		// The check state is set on every bind because a recycled row keeps the state of the item
		// it showed before.
		if (position == mSelectIndex) {
			holder.radioBtn.setChecked(true);
		} else {
			holder.radioBtn.setChecked(false);
		}
		holder.bean = itemData;
		// Items of any other type get no text set here.
		if (itemData instanceof YjpdCustomerMdBean) {
			fillDataByTypeMd(holder, itemData);
		} else if (itemData instanceof StoreHouseBean) {
			fillDataByTypeStoreHouse(holder, itemData);
		}

		return convertView;
	}

	private void fillDataByTypeStoreHouse(YjpdSearchHolder holder,
			Object itemData) {
		StoreHouseBean itemBean = (StoreHouseBean) itemData;
		holder.textView.setText(itemBean.CK02);
	
	}

	private void fillDataByTypeMd(YjpdSearchHolder holder, Object itemData) {
		YjpdCustomerMdBean itemBean = (YjpdCustomerMdBean) itemData;
		holder.textView.setText(itemBean.getBM02());
	}

	/**
	 * Clears the items first unless isAdd is true, then appends beanList; the list is redrawn
	 * after the lock is released.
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
	 * There is no bounds check, so an index outside the list leaves every row unchecked, since no
	 * position ever equals it.
	 */
	public void setSelectPosition(int selectIndex) {
		this.mSelectIndex = selectIndex;
		notifyDataSetChanged();
	}
}
