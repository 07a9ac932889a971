/*
 * Binds the company rows of the report popup: each row's name, a highlight colour for the selected
 * row and an expand icon. The icon's shared listener marks one company open and every other
 * company closed, then calls the popup's showChildView or hideChildView. The popup's own row-click
 * path instead uses setSelectPosition and childShow. isChildShow true draws the add icon with no
 * arrow; false draws the subtract icon and a right-hand arrow.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.Company;

import java.util.ArrayList;
import java.util.List;

public class BaoBiaoSyPopAdapter extends BaseAdapter {
	private Context mContext;
	private List<Company> dataList;
	private BaoBiaoSyPop mBiaoPop;
	/**
	 * -1 highlights no row; an index in range highlights that row.
	 */
	private int mSelectIndex = -1;

	public BaoBiaoSyPopAdapter(Context context, BaoBiaoSyPop biaoPop) {
		this.mContext = context;
		dataList = new ArrayList<Company>();
		this.mBiaoPop = biaoPop;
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

	public void addItem(Company emp) {
		dataList.add(emp);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<Company> emps) {
		dataList.addAll(emps);
		notifyDataSetChanged();
	}

	public void clearALlItems() {
		synchronized (dataList) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}

	public void childShow() {
		for (Company company : dataList) {
			company.isChildShow = true;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Row views are recycled, so each branch below sets colour and icon; otherwise a reused
		// view would keep the previous row's look.
		final Company itemData = dataList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bao_biao_pop_list_item, null);

			viewHolder.bao_biao_pop_list_item_name_cbox = (ImageView) convertView
					.findViewById(R.id.bao_biao_pop_list_item_name_cbox);
			viewHolder.bao_biao_pop_list_item_name_tv = (TextView) convertView
					.findViewById(R.id.bao_biao_pop_list_item_name_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.bao_biao_pop_list_item_name_tv.setText(itemData.FGSNAME);
		// The tag carries the row index to the shared clickListener, which has no other way to
		// know which row was tapped.
		viewHolder.bao_biao_pop_list_item_name_cbox.setTag(position);
		viewHolder.bao_biao_pop_list_item_name_cbox
				.setOnClickListener(clickListener);

		if (mSelectIndex == position) {
			viewHolder.bao_biao_pop_list_item_name_tv.setTextColor(Color.parseColor("#0172c9"));
		} else {
			viewHolder.bao_biao_pop_list_item_name_tv.setTextColor(Color.parseColor("#333333"));
			viewHolder.bao_biao_pop_list_item_name_tv.setCompoundDrawables(null, null, null, null);
		} 
		// Runs after the selection branch and sets the compound drawable in both cases, overriding
		// whatever that branch left.
		if (itemData.isChildShow) {
			viewHolder.bao_biao_pop_list_item_name_tv.setCompoundDrawables(null, null, null, null);
			viewHolder.bao_biao_pop_list_item_name_cbox
					.setImageResource(R.drawable.baobiao_pop_add);
		} else {
			Drawable right_img =mContext.getResources().getDrawable(R.drawable.san);
			right_img.setBounds(0, 0, right_img.getMinimumWidth(), right_img.getMinimumHeight());  
			viewHolder.bao_biao_pop_list_item_name_tv.setCompoundDrawables(null, null, right_img, null);
			viewHolder.bao_biao_pop_list_item_name_cbox
					.setImageResource(R.drawable.baobiao_pop_subtract);
		}
		return convertView;
	}
	public void setSelectPosition(int selectIndex) {
		this.mSelectIndex= selectIndex;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public ImageView bao_biao_pop_list_item_name_cbox;
		public TextView bao_biao_pop_list_item_name_tv;
	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			setSelectPosition(position);

			// Closes every other company, so at most one row is left in the open state.
			for (int i = 0; i < dataList.size(); i++) {
				if (position == i) {
					continue;
				}
				dataList.get(i).isChildShow = true;
			}

			Company company = (Company) dataList.get(position);
			// Toggles the tapped company: a closed one opens and shows its office list, an open
			// one closes and hides it.
			if (company.isChildShow ) {
				company.isChildShow = false;
				mBiaoPop.showChildView(company);
			} else {
				company.isChildShow = true;
				mBiaoPop.hideChildView();
			}
			notifyDataSetChanged();
		}
	};
}
