/*
 * Binds the company rows of BaoBiaoPop and keeps two kinds of state: a single selected index and
 * each company's isChildShow flag. A true flag means the row is collapsed and shows the add icon.
 * A false flag shows the subtract icon and an arrow beside the name. Tapping a row's icon selects
 * that row, collapses all other rows, toggles the tapped one and calls back into the owning
 * BaoBiaoPop to show or hide the office panel.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.List;

public class BaoBiaoPopAdapter extends BaseAdapter{

	private Context mContext;
	private List<Company> dataList = new ArrayList<Company>();
	/**
	 * -1 means no row is selected. The value indexes dataList, not ListView positions, which also
	 * count the header.
	 */
	private int mSelectIndex = -1;
	private BaoBiaoPop mBiaoPop;
	
	public BaoBiaoPopAdapter(Context context, BaoBiaoPop biaoPop){
		mContext = context;
		mBiaoPop = biaoPop;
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

	public void addItem(Company obj) {
		dataList.add(obj);
		this.notifyDataSetChanged();
	}

	/**
	 * addAll throws NullPointerException on a null list.
	 */
	public void addItems(ArrayList<Company> list) {
		dataList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void clearALlItems() {
		synchronized (dataList) {
			dataList.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Sets every flag to true, which puts the add icon on every row.
	 */
	public void childShow(){
		for(Company item:dataList){
			item.isChildShow = true;
		}
		this.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {

		ViewHolder holder;
		final Company itemData = dataList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bao_biao_pop_list_item, null);
			holder.bao_biao_pop_list_item_name_cbox = (ImageView) convertView.findViewById(R.id.bao_biao_pop_list_item_name_cbox);
			holder.bao_biao_pop_list_item_name_tv = (TextView) convertView.findViewById(R.id.bao_biao_pop_list_item_name_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bao_biao_pop_list_item_name_tv.setText(itemData.FGSNAME);
		
		// The icon carries its row position, so the one shared listener knows which company was
		// tapped. A recycled view gets a new tag on each bind.
		holder.bao_biao_pop_list_item_name_cbox.setTag(position);
		holder.bao_biao_pop_list_item_name_cbox.setOnClickListener(clickListener);
		
		// The selected row's name is drawn in blue and all other rows in dark grey.
		if(mSelectIndex == position){
			holder.bao_biao_pop_list_item_name_tv.setTextColor(Color.parseColor("#0172c9"));
		}else{
			holder.bao_biao_pop_list_item_name_tv.setTextColor(Color.parseColor("#333333"));
			holder.bao_biao_pop_list_item_name_tv.setCompoundDrawables(null, null, null, null);
		}
		
		if(itemData.isChildShow){
            holder.bao_biao_pop_list_item_name_cbox.setImageResource(R.drawable.baobiao_pop_add);
        }else{
        	// The arrow needs setBounds because setCompoundDrawables draws a drawable only at the
        	// bounds it already has.
        	Drawable right_img = mContext.getResources().getDrawable(R.drawable.san);
        	right_img.setBounds(0, 0, right_img.getMinimumWidth(),
                    right_img.getMinimumHeight());
        	holder.bao_biao_pop_list_item_name_tv.setCompoundDrawables(null, null, right_img, null);
        	holder.bao_biao_pop_list_item_name_cbox.setImageResource(R.drawable.baobiao_pop_subtract);
        }
		
		return convertView;
	}

	
	private class ViewHolder {
		public ImageView bao_biao_pop_list_item_name_cbox;
        public TextView bao_biao_pop_list_item_name_tv;
    }


	public void setSelectPosition(int selectIndex) {
		mSelectIndex = selectIndex;
		this.notifyDataSetChanged();
	}
	protected OnClickListener clickListener = new OnClickListener() {  

		@Override  
		public void onClick(View v) {
			// For a tap on the icon at position 2 with its flag true: every other row is set to
			// true, row 2 becomes false and the office panel opens. A second tap sets it back to
			// true and hides the panel.
			int position = (Integer) v.getTag();
			setSelectPosition(position);
			for(int i=0;i<dataList.size();i++){
				if(position != i)
					dataList.get(i).isChildShow = true;
			}
			Company company = (Company) BaoBiaoPopAdapter.this.getItem(position);
			if(company.isChildShow){
				company.isChildShow = false;
				mBiaoPop.showChildView(company);
			}else{
				company.isChildShow = true;
				mBiaoPop.hideChildView();
			}
			notifyDataSetChanged();
		}  
	};
}
