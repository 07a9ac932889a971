/*
 * Adapter for a customer search list: each row shows the customer's WLDW02 name next to a radio
 * button, and one selected row is tracked by position. setDataList replaces or appends entries and
 * setSelectPosition moves the check mark, and both refresh the list.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.tjd.bean.TjdCustomerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户搜索列表适配器
 */
public class TjdSearchCustomerAdapter extends BaseAdapter {
	private Context mContext;

	private List<TjdCustomerBean> dataList = new ArrayList<TjdCustomerBean>();

	/**
	 * -1 means no row is checked; it is a position in dataList and is not reset when the data is
	 * replaced.
	 */
	private int mSelectIndex = -1;

	public TjdSearchCustomerAdapter(Context mContext) {
		super();
		this.mContext = mContext;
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
		// Uses the same lock as setDataList, so clearing and filling do not interleave.
		synchronized (dataList) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TjdCustomerBean itemData = dataList.get(position);
		// 使用listview优化
		TjdSearchHolder holder = null;
		// Rows are recycled: a new view stores its holder in the tag, and a reused view gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new TjdSearchHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.simple_listview_item, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			holder.radioBtn = (RadioButton) convertView
					.findViewById(R.id.radioBtn);
			convertView.setTag(holder);
		} else {
			holder = (TjdSearchHolder) convertView.getTag();
		}

		// 设置RadioButton
		if (position == mSelectIndex) {
			holder.radioBtn.setChecked(true);
		} else {
			holder.radioBtn.setChecked(false);
		}
		holder.textView.setText(itemData.getWLDW02());
		holder.bean = itemData;
		return convertView;
	}

	/**
	 * @param isAdd
	 *            true:追加,false:刷新
	 */
	public void setDataList(List<TjdCustomerBean> beanList, boolean isAdd) {
		synchronized (dataList) {
			// With isAdd false the old entries are dropped first; with true the new ones are
			// appended after them.
			if (!isAdd) {
				dataList.clear();
			}
			dataList.addAll(beanList);
		}
		notifyDataSetChanged();
	}

	public void setSelectPosition(int selectPosition) {
		this.mSelectIndex = selectPosition;
		notifyDataSetChanged();
	}

}
