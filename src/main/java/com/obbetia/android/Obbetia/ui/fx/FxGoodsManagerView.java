/*
 * Builds a vertical goods order-entry list: a bold header row, a weighted main area with one item
 * view per goods bean, and a footer showing total quantity and total amount. setDataList is the
 * entry point. It either replaces the list or merges fresh stock and price data into the existing
 * beans so that entered quantities survive a refresh, then rebuilds every item view and the
 * footer. Each item's edit callback runs checkQuantity, which clamps or rolls back the entered srs
 * against kms, price and the mKyye limit before refreshing that item and the totals.
 * refreshFooter, calculateSl and calculateJe all derive totals from the same beans, using tjjg as
 * the price when isTjsp is set and spjg otherwise.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.GoodsInfoBean;
import com.obbetia.android.Obbetia.ui.fx.bean.OnSaleGoods;

import java.util.ArrayList;
import java.util.List;

public class FxGoodsManagerView extends LinearLayout {

	private Context mContext;
	/**
	 * The beans the item views display. setDataList either replaces this list or edits its beans
	 * in place, and checkQuantity writes srs into them.
	 */
	private List<GoodsInfoBean> goodsInfoBeans;
	
	private TextView footer_info_num_tv;
	private TextView footer_info_allprice_tv;
	private LinearLayout maincontext_linLayout;
	private LinearLayout maincontext_footer_linLayout;


	/**
	 * The limit used by checkQuantity: the money total is checked against it when the bill type is
	 * 0, and the quantity total otherwise.
	 */
	private double mKyye;


	/**
	 * Passed to every item view built in setDataList. The callback's checks use the bill type read
	 * from FxBillBean instead.
	 */
	private int billType=0;

	/**
	 * Makes setDataList parse kyye only on its first call; later changes to mKyye must go through
	 * setkyye.
	 */
	private boolean iskyye=true;
	
	/**
	 * Rebuilt on each setDataList call so that refreshItem can reach the current item views.
	 */
	private ArrayList<FxGoodsOrderItemView> arrayListItemView;

	public void setActivity(Activity myactivity) {

    }



	/**
	 * This constructor does not add the footer, so the footer text views stay null until
	 * setDataList calls AddFooterView.
	 */
	public FxGoodsManagerView(Context context) {

		super(context);
		mContext = context;
		AddHeaderView();
		initMainContext();
	}
	public FxGoodsManagerView(Context context,AttributeSet attrs) {
		super(context, attrs);
	
		mContext = context;
		AddHeaderView();
		initMainContext();
		// The footer is added here and then removed and re-added on each setDataList call, so
		// there is only ever one footer inside maincontext_footer_linLayout.
		AddFooterView();
		
		
	}

	/**
	 * Inflates the footer row and keeps its two text views for changeFooterViews. initMainContext
	 * must run first because the row goes into maincontext_footer_linLayout.
	 */
	private void AddFooterView() {
		View order_footer_view = LayoutInflater.from(mContext).inflate(R.layout.fx_goods_order_footer_layout, null);
		footer_info_num_tv = (TextView)order_footer_view.findViewById(R.id.footer_info_num_tv);
		footer_info_allprice_tv = (TextView)order_footer_view.findViewById(R.id.footer_info_allprice_tv);
		
		maincontext_footer_linLayout.addView(order_footer_view);
	}
	//主体
	private void initMainContext () {
		View order_main_view = LayoutInflater.from(mContext).inflate(R.layout.fx_order_maincontext_layout, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT,1);
		// Weight 1 lets the main area take the height left below the wrap-content header.
		addView(order_main_view,layoutParams);
		
		order_main_view.setPadding(0, 0, 0, 0);
		maincontext_linLayout = (LinearLayout) order_main_view.findViewById(R.id.maincontext_linLayout);
		maincontext_footer_linLayout = (LinearLayout) order_main_view.findViewById(R.id.maincontext_footer_linLayout);
	}
	
	public void  AddHeaderView () {
		
		View goods_order_item = LayoutInflater.from(mContext).inflate(R.layout.fx_goods_order_header_layout, null);
		initHeader(goods_order_item);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		addView(goods_order_item,layoutParams);
		

	}
	
	/**
	 * Sets the four column captions in bold by switching on fake-bold text in each TextView's
	 * paint.
	 */
	private void initHeader(View headerView) {
		TextView temp = (TextView)headerView.findViewById(R.id.goods_type_head);
		temp.getPaint().setFakeBoldText(true);
		temp.setText("商品分类");
		
		temp = (TextView)headerView.findViewById(R.id.goods_price_head);
		temp.getPaint().setFakeBoldText(true);
		temp.setText("单价");
		
		temp = (TextView)headerView.findViewById(R.id.goods_num_head);
		temp.getPaint().setFakeBoldText(true);
		temp.setText("数量");
		
		temp = (TextView)headerView.findViewById(R.id.goods_store_num_head);
		temp.getPaint().setFakeBoldText(true);
		temp.setText("可卖数");
	}
	
	public void setDataList(List<GoodsInfoBean> spxx,String kyye) {
		
		if(iskyye){
			try {
				// A kyye value that cannot be parsed leaves the limit at 0, and checkQuantity then
				// zeroes every entered quantity.
				mKyye=Double.valueOf(kyye);
			} catch (Exception e) {
				mKyye=0;
			}
			iskyye=false;
		}
		
		// goodBool becomes true when the new list is not the same set of spbm codes. For example,
		// old [A,B] and new [A,C] give js = 1, which differs from the size 2, so the old list is
		// replaced.
		boolean goodBool = false;
		int js = 0;
		if (goodsInfoBeans != null) {
			if (goodsInfoBeans.size()!=spxx.size()) {
				goodBool = true;
			}
			if (!goodBool) {
				for (GoodsInfoBean oldObj : goodsInfoBeans) {
					for (GoodsInfoBean newObj : spxx) {
						if (oldObj.spbm == null ? newObj.spbm == null : oldObj.spbm.equals(newObj.spbm)) {
							js++;
							break;
						}
					}
				}
				if (goodsInfoBeans.size() != js) {
					goodBool = true;
				}
			}
			
		}
		
		if (goodsInfoBeans != null && goodBool) {
			goodsInfoBeans = spxx;
		} else if (goodsInfoBeans!=null && goodsInfoBeans.size()==spxx.size()) {
			boolean bool = false;
			for (GoodsInfoBean oldObj : goodsInfoBeans) {
				
				//-1商品，-1配送，
				String old_spbm = oldObj.spbm;
				int old_srs = Integer.parseInt(oldObj.srs);
				for (GoodsInfoBean newObj : spxx) {
					
					String new_spbm = newObj.spbm;
					int new_srs = Integer.parseInt(newObj.kms);
					
					if (old_spbm.equals(new_spbm)) {
						
						//商品   品种返点
						if ("-1".equals(newObj.jgfa)) {
							oldObj.jgfa = newObj.jgfa; 
							oldObj.srs = "0";
							oldObj.des = newObj.des;
							oldObj.kms = newObj.kms;
							
							oldObj.spjg = newObj.spjg;
							break;
						}
						//配送  提成
						if (newObj.ret==-1) {
							oldObj.ret = newObj.ret; 
							oldObj.srs = "0";
							oldObj.des = newObj.des;
							oldObj.kms = newObj.kms;
							oldObj.spjg = newObj.spjg;
							break;
						} 
						//商品   品种返点
						if ("-1".equals(oldObj.jgfa)) {
							oldObj.jgfa = newObj.jgfa;
							oldObj.srs = Integer.parseInt(newObj.kms)>0 ? 1+"" :0+"" ;
							oldObj.des = newObj.des;
							oldObj.kms = newObj.kms;
							oldObj.spjg = newObj.spjg;
							break;
						} 
						//配送  提成
						if (oldObj.ret==-1) {
							oldObj.ret = newObj.ret;
							oldObj.srs = Integer.parseInt(newObj.kms)>0 ? 1+"" :0+"" ;
							oldObj.des = newObj.des;
							oldObj.kms = newObj.kms;
							oldObj.spjg = newObj.spjg;
							break;
						}
						//判断是否有特价单
						if (oldObj.isTjsp) {
							for (OnSaleGoods goods : newObj.tjdList) {
								if (oldObj.tjdh.equals(goods.tjdh)) {
									//判断需售数是不是以前的大于可卖数
									if (old_srs>Integer.parseInt(goods.tjsl)) {
										oldObj.srs = goods.tjsl;
										//可卖数0后面不需要在判断
										bool = true;
										break;
									} else {
										//没有超过刷新特价
										oldObj.tjjg = goods.tjjg;
										oldObj.tjsl = goods.tjsl;
										oldObj.kms = newObj.kms;
										oldObj.spjg = newObj.spjg;
									}
								}
							}
						}
						
						//自己的可卖数等于0 执行那个循环，就不要再循环了，后面不会做处理了，所以加个判断跳出
						if (bool) {
							bool = false;
							break;
						}
						
						//需要已售与可卖比较，以最新的可卖赋值
						if (old_srs>new_srs) {
							oldObj.srs = new_srs+"";
							oldObj.kms = newObj.kms;
							break;
						} 
						oldObj.kms = newObj.kms;
						oldObj.spxh = newObj.spxh;
						oldObj.spjg = newObj.spjg;
					}
				}
			}
		} else {
			goodsInfoBeans = spxx;
		}
		
		maincontext_linLayout.removeAllViews();
		maincontext_footer_linLayout.removeAllViews();
		
		arrayListItemView = new ArrayList<FxGoodsOrderItemView>();
		for (int i = 0; i < goodsInfoBeans.size(); i++) {
			
			// Each bean gets its own item view, and its callback validates edits against the whole
			// list.
			FxGoodsOrderItemView view = new FxGoodsOrderItemView(mContext,mKyye,billType,FxGoodsManagerView.this);
			arrayListItemView.add(view);
			view.setData(goodsInfoBeans.get(i));
			view.setFxonGoodsOrderItemViewCallback(new FxGoodsOrderItemView.FxonGoodsOrderItemViewCallback() {
				@Override
				public void onRefresh(FxGoodsOrderItemView item,GoodsInfoBean data,String oldContent) {
					
					 AppContext.getInstance();
				        
				        // The bill type is read from the shared "FxBillData" attribute on each
				        // edit, so that attribute must be set before any quantity is changed.
				        FxBillBean billBean = (FxBillBean) AppContext.getInstance().getAttribute(
				                "FxBillData", null);
				        int mBillType = billBean.getBillType();
				        
					checkQuantity(item, data, oldContent,mBillType);
				}
			});
			maincontext_linLayout.addView(view);
			}
		AddFooterView();
		refreshFooter();
		
	}

	/**
	 * Validates the quantity just entered in data.srs. oldContent is the previous value and
	 * becomes the rollback target s, with blank treated as "0".
	 */
	private void checkQuantity(FxGoodsOrderItemView item,GoodsInfoBean data,String oldContent,int mBillType) {
		String s;
		if (StringUtils.isBlank(oldContent)) {
			s = "0";
		} else {
			s = Integer.parseInt(oldContent)+"";
		}
			
		if (data.ret==-1) {
			UIHelper.showTips(mContext,R.drawable.tips_warning,data.des);
			data.srs = "0";
			
			
			item.refresh();
			refreshFooter();
		} else if ("-1".equals(data.jgfa)) {
			UIHelper.showTips(mContext,R.drawable.tips_warning,data.des);
			data.srs = "0";
			
			item.refresh();
			refreshFooter();
		}	else {
			
			if (mBillType==0) {
				// A zero limit forces srs to 0, and the checks below still run on that value.
				if (mKyye == 0) {
					
					UIHelper.showTips(mContext,R.drawable.tips_warning,"可用余额不足！");
					
					data.srs = "0";
					
					item.refresh();
					refreshFooter();
				}
			} else {
				if (mKyye == 0) {
					
					UIHelper.showTips(mContext,R.drawable.tips_warning,"可用台数不足！");
					
					data.srs = "0";
					
					item.refresh();
					refreshFooter();
				}
			}
			if (!StringUtils.isBlank(data.srs)) {
				

				int srs = Integer.parseInt(data.srs);
				int kmsl = Integer.parseInt(data.kms);
				if (kmsl == 0) {
					data.srs = "0";
					
				}
				// The entry is clamped down to kms. A kms of 0 has already set srs to 0 above.
				if (kmsl < srs) {
					data.srs = kmsl+"";
					
					if (data.isTjsp) {
						UIHelper.showTips(mContext,R.drawable.tips_warning,"超过特价单可卖数！,不能进行操作！");
					} else {
						UIHelper.showTips(mContext,R.drawable.tips_warning,"超过可卖数,不能进行操作！");
					}
				}
				if (data.isTjsp) {
					// A price of "0" rejects the entry and returns before the totals are checked.
					if ("0".equals(data.tjjg)) {
						UIHelper.showTips(mContext,R.drawable.tips_warning,"商品价格为0,不能进行操作！");
						data.srs = "0";
						item.refresh();
						refreshFooter();
						return;
					} else {
						Double.parseDouble(data.tjjg);
					}
				} else {
					if ("0".equals(data.spjg)) {
						UIHelper.showTips(mContext,R.drawable.tips_warning,"商品价格为0,不能进行操作！");
						data.srs = "0";
						item.refresh();
						refreshFooter();
						return;
						
					}else {
						Double.parseDouble(data.spjg);
					}
				}
					
				double allJe = 0;
				double allSl = 0;
				
				// Recomputes totals across all beans, including the new entry, before comparing
				// them with mKyye. For example, srs 2 at 10.0 and srs 1 at 5.0 give allJe 25.0,
				// and with mKyye 20 the entry reverts to s.
				for (GoodsInfoBean good : goodsInfoBeans) {
					int tempSrs=0;
					if (StringUtils.isBlank(good.srs)) {
						tempSrs=0;
					}else {
						tempSrs = Integer.parseInt(good.srs);
					}
					double tempJe;
					if (good.isTjsp) {
						tempJe = Double.parseDouble(good.tjjg);
					} else {
						tempJe = Double.parseDouble(good.spjg);
					}
					allSl += tempSrs;
					allJe += tempSrs * tempJe;
				}
				
				if (mBillType==0) {
					if (allJe > mKyye) {
						UIHelper.showTips(mContext,R.drawable.tips_warning,"可用余额不足！");
						data.srs = s;
					}
				} else {
					if (allSl > mKyye) {
						UIHelper.showTips(mContext,R.drawable.tips_warning,"可用台数不足！");
						data.srs = s;
					}
				}
				// Normalises the stored text: for example, "007" becomes "7".
				data.srs = Integer.parseInt(data.srs)+"";
				
				item.refresh();
				refreshFooter();
			} else {
				
				data.srs = "0";
				
				item.refresh();
				refreshFooter();
			}
		}
		
	}

	/**
	 * 刷新所有的
	 */
	private void refreshItem() {
		// Does nothing before the first setDataList call, because the list of item views is still
		// null.
		if(arrayListItemView!=null){
			for (FxGoodsOrderItemView item : arrayListItemView) {
				item.refresh();
			}
			refreshFooter();
		}
	
	}
	/**
	 * 刷新底部
	 */
	private void refreshFooter() {
		// Skips beans with a blank srs. This gives the same totals as calculateSl and calculateJe.
		if (goodsInfoBeans==null || goodsInfoBeans.size()==0) {
			changeFooterViews(0, 0.0);
		} else {
			
			int allSrs = 0;
			double allMory = 0;
			for (GoodsInfoBean item : goodsInfoBeans) {
				if (StringUtils.isBlank(item.srs)) {
					continue;
				}
				int srs = Integer.valueOf(item.srs);
				allSrs += srs;
				double p;
				if (item.isTjsp) {
					p = Double.valueOf(item.tjjg);
				} else {
					p = Double.valueOf(item.spjg);
				}
				allMory += srs * p;
			}
			changeFooterViews(allSrs, allMory);
		}
	}
	/**
	 * 设置底部文字
	 */
	public void changeFooterViews(int num,Double sumMoney){
		
		// A zero amount shows the count as 0 as well. sumMoney is unboxed here, so a null value
		// would throw.
		int i = sumMoney==0.0?0:num;
		
		footer_info_num_tv.setText(String.valueOf(i));
		footer_info_allprice_tv.setText(String.valueOf(sumMoney));
	}

	/**
	 * An unparseable value keeps the previous limit.
	 */
	public void setkyye(String k) {
		try {
			double kk=Double.parseDouble(k);
				mKyye=kk;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the live list, so callers see and can change the same beans that checkQuantity
	 * edits.
	 */
	public List<GoodsInfoBean> getGoodsInfoList() {
		return goodsInfoBeans;
	}

	public int calculateSl() {
		int allSrs = 0;
		
		if (goodsInfoBeans==null || goodsInfoBeans.size()==0) {
			return 0;
		} else {
			for (GoodsInfoBean item : goodsInfoBeans) {
				if (StringUtils.isBlank(item.srs)) {
					continue;
				}
				int srs = Integer.valueOf(item.srs);
				allSrs += srs;
			}
		}
		
		return allSrs;
	}
	
	public double calculateJe() {
		
		if (goodsInfoBeans==null || goodsInfoBeans.size()==0) {
			return 0;
		} else {
			int allSrs = 0;
			double allMory = 0;
			for (GoodsInfoBean item : goodsInfoBeans) {
				if (StringUtils.isBlank(item.srs)) {
					continue;
				}
				int srs = Integer.valueOf(item.srs);
				allSrs += srs;
				double p;
				if (item.isTjsp) {
					p = Double.valueOf(item.tjjg);
				} else {
					p = Double.valueOf(item.spjg);
				}
				allMory += srs * p;
			}
			return allMory;
		}
	}
}
