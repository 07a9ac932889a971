/*
 * Renders the goods of a bill as a table, with one bold header row followed by a row for each item
 * that passes a quantity, pricing and stock check. The constructors add the header and start with
 * an empty list; resetDataList later replaces the list and rebuilds the rows. While the rows are
 * built, the check writes each item's isTj flag back into the bean, so the same GoodsInfoBean
 * objects carry the result to their other users.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.fx.bean.GoodsInfoBean;

import java.util.ArrayList;
import java.util.List;

public class FxFourthGoodsManger extends TableLayout {

	/**
	 * Holds the items last passed to resetDataList, including those that got no row.
	 */
	private List<GoodsInfoBean> mDataList = null; // 用于存放采集数据
	private Context mContext;

	public FxFourthGoodsManger(Context context) {
		super(context);
		mContext = context;
		AddHeader();
		initMainContext();
	}
	
	public FxFourthGoodsManger(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		AddHeader();
		initMainContext();
	}

	/** 初始化主体显示 */
	private void initMainContext() {
		if (mDataList == null) {
			mDataList = new ArrayList<GoodsInfoBean>();
		}
		for (int i = 0; i < mDataList.size(); i++) {
			addOneTableItem(mDataList.get(i));
		}
	}
	
	public void resetDataList(List<GoodsInfoBean> dataList) {
		// Views are torn down and the header re-added only when items were already present; with
		// an empty list the constructor's header is still in place, so the header appears exactly
		// once.
		if(mDataList != null && mDataList.size() > 0) {
			removeAllViews();
			synchronized (mDataList) {
				mDataList.clear();
			}
			
			AddHeader();
		}
		// Items are appended after the clear, so the table reflects only the latest list, and
		// initMainContext then tries to add a row for each item.
		mDataList.addAll(dataList);
		initMainContext();
	}

	/** 添加一项内容 */
	private void addOneTableItem(GoodsInfoBean itemBean) {
		// The checks run in order, and the first match leaves isTj false: a quantity of "0", a
		// jgfa of "-1", a ret of -1, then zero stock, read from tjsl for special-price items and
		// from kms for others. E.g. srs "3", jgfa "1", ret 0, not special and kms "0" give isTj
		// false and no row.
		if("0".equals(itemBean.srs)) {
			itemBean.isTj = false;   // 数量为0不添加
		}
		//判断jgfa是否为-1
		else if("-1".equals(itemBean.jgfa)){
			itemBean.isTj = false;
		}
		//判断ret是否为-1
		else if(itemBean.ret==-1){
			itemBean.isTj = false;
		}
		else {
			//库存为0不能添加
			if(itemBean.isTjsp) {
				if("0".equals(itemBean.tjsl)) {
					itemBean.isTj = false;
					return;
				}
			}else {
				if("0".equals(itemBean.kms)) {
					itemBean.isTj = false;
					return;
				}
			}
			itemBean.isTj = true;
		}
		
		if (!itemBean.isTj) {
			return;
		}
		
		// Only items that passed get a row, inflated without a parent and added with full-width
		// layout parameters.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fx_goods_type_table_item, null);
		initMainContext(view, itemBean);
		LayoutParams layoutParams = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		addView(view, layoutParams);
	}

	/** 初始化一行的显示 */
	private void initMainContext(View convertView, GoodsInfoBean itemBean) {

		// Special-price items show tjjg and make the sale marker visible; other items show spjg
		// and hide the marker.
		TextView temp = (TextView) convertView
				.findViewById(R.id.table_goods_type);
		temp.setText(itemBean.spxh);
		// 判断是否是特价商品
		if (itemBean.isTjsp) {
			TextView temp1 = (TextView) convertView
					.findViewById(R.id.table_goods_price);
			temp1.setText(itemBean.tjjg);
			TextView temp3 = (TextView) convertView
					.findViewById(R.id.table_is_at_a_sale);
			temp3.setVisibility(View.VISIBLE);

		} else {
			TextView temp4 = (TextView) convertView
					.findViewById(R.id.table_goods_price);
			temp4.setText(itemBean.spjg);
			TextView temp6 = (TextView) convertView
					.findViewById(R.id.table_is_at_a_sale);
			temp6.setVisibility(View.GONE);
		}
		//显示数量
		TextView temp7 = (TextView) convertView
				.findViewById(R.id.table_goods_num);
		// A null quantity is shown as "0".
		temp7.setText(itemBean.srs==null?"0":itemBean.srs);
		
		
		
	}

	/** 添加头部显示 */
	private void AddHeader() {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.fx_goods_ordertable_header_layout, null);
		initHeader(convertView);
		LayoutParams layoutParams = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		addView(convertView, layoutParams);
	}

	private void initHeader(View convertView) {
		//商品
		TextView temp = (TextView) convertView
				.findViewById(R.id.goods_type_tablehead);
		// Header labels are bolded through the text paint's fake-bold setting rather than through
		// a typeface.
		temp.getPaint().setFakeBoldText(true);
		temp.setText("商品");
		//单价
		TextView temp1 = (TextView) convertView
				.findViewById(R.id.goods_price_tablehead);
		temp1.getPaint().setFakeBoldText(true);
		temp1.setText("单价");
		//数量
		TextView temp2 = (TextView) convertView
				.findViewById(R.id.goods_num_tablehead);
		temp2.getPaint().setFakeBoldText(true);
		temp2.setText("数量");

	}
}
