/*
 * List adapter for customer search results; each row shows a customer's WLDW02 name beside a radio
 * button that marks the one selected row. setDataList fills or extends the list, clearALlItems
 * empties it, and each change refreshes the list view.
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
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomerBean;

import java.util.ArrayList;
import java.util.List;

public class YjpdSearchCustomerAdapter extends BaseAdapter {
	/**
	 * Every replacement of its contents runs inside a synchronized block on this list.
	 */
	private List<YjpdCustomerBean> dataList = new ArrayList<YjpdCustomerBean>();
	private Context mContext;
	/**
	 * -1 means no row is checked.
	 */
	private int mSelectIndex = -1;

	public YjpdSearchCustomerAdapter(Context context) {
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

	public void clearALlItems() {
		synchronized (dataList) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		YjpdCustomerBean bean = dataList.get(position);
		YjpdSearchHolder holder = null;
		// Recycles rows; the holder saved in the view's tag avoids looking up the child views
		// again.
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

		// Set both ways because a recycled row may still be checked from its earlier position.
		if (position == mSelectIndex) {
			holder.radioBtn.setChecked(true);
		} else {
			holder.radioBtn.setChecked(false);
		}

		holder.textView.setText(bean.getWLDW02());

		holder.bean = bean;

		return convertView;
	}

	/**
	 * 设置对应页面的数据
	 * 
	 * @param beanList
	 * @param isAdd
	 */

	public void setDataList(List<YjpdCustomerBean> beanList, boolean isAdd) {
		synchronized (dataList) {
			// isAdd true appends to the current rows, for example a further page of results; false
			// replaces them.
			if (!isAdd) {
				dataList.clear();
			}
			dataList.addAll(beanList);
		}
		notifyDataSetChanged();
	}

	public void setSelectPosition(int position) {
		mSelectIndex = position;
		notifyDataSetChanged();
	}
}
