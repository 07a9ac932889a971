/*
 * Shows the last step of a multi-step bill flow. It summarises the bill data shared through
 * AppContext: the time range, a yes/no flag, the remarks and the goods category, plus one card per
 * customer bill that lists its goods and prices. Every onStart looks up the views in the activity
 * and rebuilds the cards from that shared state. Deleting a card removes its bill and redraws the
 * summary. Editing a card or tapping add sets shared flags and hands control back to the parent
 * fragment through mParent.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoro.utis.LogUtil;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.obbetia.android.Obbetia.ui.tjd.bean.GoodPriceBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;

import java.util.List;

/**
 * Suppresses the lint check that fragments be created through a no-argument constructor, since
 * both constructors here take the parent fragment.
 */
@SuppressLint("ValidFragment")
public class TjdFourthFragment extends Fragment {
	protected static final String TAG = "TjdFourthFragment";
	public TjdFragment mParent;
	private Context mContext;
	private AppContext mAppContext;
	private String tag;
	private LinearLayout ll_context;
	private LinearLayout ll_addTjd;// 添加客户
	private TextView mTime;
	private TextView mFactory;
	private TextView mRemarks;
	private TextView mGoodType;

	public TjdFourthFragment(TjdFragment mParent) {
		this.mParent = mParent;
	}

	public TjdFourthFragment(TjdFragment mParent, String tag) {
		this.mParent = mParent;
		this.tag = tag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mAppContext = AppContext.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tjd_step_four_fragment, null);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d("zd", "onstart---4/4");
		// findviews must run before initData, which writes into the fields it sets. Because both
		// run on every onStart, returning to this step refreshes the summary from whatever the
		// earlier steps left in AppContext.
		findviews();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initData() {
		// isFirst is cleared before the empty check, so it is cleared even when there is nothing
		// to show.
		mAppContext.isFirst = false;
		// A null or empty list returns early and leaves the header and any existing cards
		// untouched.
		if (mAppContext.tjdList != null) {
			if (mAppContext.tjdList.size() == 0) {
				return;
			}
		} else {
			return;
		}
		LogUtil.d(TAG, "4:" + mAppContext.isCheck);
		mTime.setText(mAppContext.startTime + "  至  " + mAppContext.endTime);
		// Only "0" shows 是; any other value, null included, shows 否.
		if ("0".equals(mAppContext.isCheck)) {
			mFactory.setText("是");
		} else {
			mFactory.setText("否");
		}
		mRemarks.setText(mAppContext.remarks);
		// A pending TempGoodsType takes precedence and is copied into goodsType. "01" shows 彩电 and
		// any other code shows 白电. The else branch needs a non-null goodsType.
		if (mAppContext.getTempGoodsType() != null) {
			mGoodType.setText(mAppContext.getTempGoodsType().equals("01") ? "彩电"
					: "白电");// 商品种类
			mAppContext.setGoodsType(mAppContext.getTempGoodsType());
		} else {
			mGoodType.setText(mAppContext.getGoodsType().equals("01") ? "彩电"
					: "白电");// 商品种类
		}

		// Clearing first keeps cards from piling up, since initData runs on every onStart and
		// after each delete.
		ll_context.removeAllViews();
		for (int i = 0; i < mAppContext.tjdList.size(); i++) {
			initviews(mAppContext.tjdList.get(i), i);

		}

	}

	/**
	 * 初始化信息
	 */
	private void initviews(TJDBillBean bean, final int index) {
		final View TjdItemView = View.inflate(mAppContext,
				R.layout.tjd_four_layout_item, null);
		TextView mKhName = (TextView) TjdItemView
				.findViewById(R.id.tjd_four_step_username_tv);
		LinearLayout ll_modfiy = (LinearLayout) TjdItemView
				.findViewById(R.id.ll_modfiy);
		LinearLayout ll_goodview = (LinearLayout) TjdItemView
				.findViewById(R.id.tjd_step_four_goods_context);
		ImageView del = (ImageView) TjdItemView.findViewById(R.id.del_tjd);
		// 删除该条数据
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("zd", "点击删除前：" + mAppContext.tjdList.size());
				// index is captured when the card is built, but initData then rebuilds every card
				// with fresh positions. For example, deleting index 1 of three bills leaves cards
				// 0 and 1.
				mAppContext.tjdList.remove(index);
				// Removing the last bill resets all shared bill fields to start a fresh bill, sets
				// isFirst back to true and asks the parent to reset.
				if (mAppContext.tjdList.size() == 0) {
					mAppContext.tjdIndex = null;
					mAppContext.tjdIndex = null;// 客户对象下标
					mAppContext.tjdList.clear();
					mAppContext.setAttribute("TjdBillData", null);
					mAppContext.remarks = null;// 备注
					mAppContext.startTime = null;// 生效时间
					mAppContext.endTime = null;// 失效时间
					mAppContext.bmName = null;// 部门名称
					mAppContext.bm01 = null;// 部门编码
					mAppContext.goodsType = null;// 商品种类
					mAppContext.isCheck = null;
					mAppContext.isFlag = false;
					mAppContext.isFirst = true;
					mAppContext.TempGoodsType = null;// 暂存临时的新商品种类
					mAppContext.isaddTjd = false;
					
					mParent.resetAllFx();
				}

				LogUtil.d("zd", "点击删除后：" + mAppContext.tjdList.size());
				// The card is removed here because initData returns early on an empty list and so
				// would leave the last card on screen.
				ll_context.removeView(TjdItemView);
				initData();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		params.setMargins(10, 10, 10, 20);
		TjdItemView.setLayoutParams(params);

		mKhName.setText(bean.customName);// 初始化客户名称
		final List<Good> goodList = bean.getGoodList();
		ll_goodview.removeAllViews();
		LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_goodview.setLayoutParams(paramss);
		System.out.println("商品个数：" + goodList.size());
		// Goods and prices are paired by position, so spjgList must have at least as many entries
		// as goodList, in the same order.
		for (int i = 0; i < goodList.size(); i++) {
			// 动态添加 子商品信息的list
			View item = View.inflate(mAppContext, R.layout.four_good_item_layout,
					null);
			TextView goodsName = (TextView) item
					.findViewById(R.id.tjd_goodname);// 商品名称
			TextView goodPriceType = (TextView) item
					.findViewById(R.id.tjd_price_type);
			TextView commpanyPrice = (TextView) item
					.findViewById(R.id.tjd_commpany_price);
			TextView fxPrice = (TextView) item.findViewById(R.id.tjd_fx_price);
			TextView tejiaPrice = (TextView) item
					.findViewById(R.id.tjd_tejia_price);
			// 购买数量
			TextView goodnum = (TextView) item.findViewById(R.id.tjd_goodsnum);
			Good good = goodList.get(i);
			GoodPriceBean.GoodInfo goodInfo = bean.priceBean.spjgList.get(i);
			goodsName.setText(good.SPXX02);// 商品名称
			goodnum.setText(good.buyNum);
			goodPriceType.setText(goodInfo.JGLX);// 商品 价格类型
			commpanyPrice.setText(goodInfo.DZBZDJ);
			fxPrice.setText(goodInfo.PFDJ);// 批发单价
			tejiaPrice.setText(goodInfo.SPTj);// 商品特价
			LogUtil.d(TAG, "特价：" + goodInfo.SPTj);
			ll_goodview.addView(item);
		}
		// 处理修改逻辑
		ll_modfiy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("修改第" + index + "条数据");
				// Marks the flow as editing bill index and switches the parent to its first page.
				mAppContext.isaddTjd=true;
				mAppContext.tjdIndex = index;
				mParent.switchFrament(0);
			}
		});
		ll_context.addView(TjdItemView);
	}

	/**
	 * getActivity().findViewById searches the whole activity window, so these ids must be in the
	 * attached hierarchy by onStart. The add listener is set again on every call.
	 */
	public void findviews() {
		ll_context = (LinearLayout) getActivity().findViewById(
				R.id.step_frame);
		mTime = (TextView) getActivity().findViewById(R.id.tjd_time);
		mFactory = (TextView) getActivity().findViewById(R.id.tjd_mfactory);
		mGoodType = (TextView) getActivity().findViewById(R.id.tjd_good_type);
		mRemarks = (TextView) getActivity().findViewById(R.id.tjd_rmarks);

		ll_addTjd = (LinearLayout) getActivity().findViewById(R.id.add_kh);
		ll_addTjd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mAppContext.tjdIndex = null;
				mAppContext.TempGoodsType = null;
				// The stored TjdBillData goods list is cleared in place rather than replaced, so
				// any holder of that bean sees it empty. The current goodsType is kept while the
				// customer and the pending category are reset.
				TJDBillBean billBean = (TJDBillBean)mAppContext.getAttribute("TjdBillData", null);
				mAppContext.customName = null;
				mAppContext.setCustomInfo(null);
				if (null !=billBean) {
					billBean.getGoodList().clear();
				}
				mAppContext.setGoodsType(mAppContext.getGoodsType());
				mAppContext.setTempGoodsType(null);
				mAppContext.isaddTjd = true;
				mParent.resetAllFx();

			}
		});
	}

}
