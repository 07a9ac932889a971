/*
 * Shows a full-screen, dimmed drop-down for choosing the unit a report covers, in one of three
 * modes set by bm09. Mode 0 lists companies from queryBranchList, and the adapter's expand icon
 * calls showChildView to open that company's office list below. Mode 1 lists offices from
 * queryOfficeList for the operator's unit, and mode 2 shows only the office header text and loads
 * nothing. Loading starts in showAsDropDown, and each choice is reported through
 * BaoBiaoPopCallback; a tap made before setBaoBiaoPopCallback is dropped.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnoro.utis.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.BaoBiaoPopBaen;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.BaoBiaoPopChildAdapter;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.BaoBiaoPopChildBaen;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.BaoBiaoPopChildView;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.Company;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.Office;

public class BaoBiaoSyPop {

	private Context mContext;
	private View mView;
	private LinearLayout bao_biao_pop_linLayout;
	private ListView bao_biao_pop_lv;
	private PopupWindow popupWindow;
	private TextView bao_biao_pop_head_top_tv;
	private TextView bao_biao_pop_head_officeTop_tv;

	private BaoBiaoSyPopAdapter mAdapter;
	private BaoBiaoPopCallback mCallback;
	private BaoBiaoPopChildView mChildView;
	private Company currCompany;
	/**
	 * Selects the mode; any value other than 0, 1 or 2 builds the company list but loads nothing
	 * when shown.
	 */
	private int mBm09;
	/**
	 * Built only in mode 1, while mAdapter is built in every other mode, so each one is null in
	 * the other's mode.
	 */
	private BaoBiaoPopChildAdapter mBscAdapter;

	/**
	 * Comma-joined BM01 values of the offices last loaded in mode 1; empty until a load succeeds.
	 */
	private String mBms="";
	public BaoBiaoSyPop(Context context,int bm09) {
		this.mContext = context;
		this.mBm09 = bm09;

		mView = LayoutInflater.from(mContext).inflate(R.layout.bao_biao_pop,
				null);

		popupWindow = new PopupWindow(mView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bao_biao_pop_linLayout = (LinearLayout) mView
				.findViewById(R.id.bao_biao_pop_linLayout);
		// Alpha 150 of 255 on black lets what lies beneath show through dimmed.
		mView.setBackgroundColor(Color.BLACK);
		mView.getBackground().setAlpha(150);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		initListView();
	}

	private void initListView() {
		bao_biao_pop_lv = (ListView) mView.findViewById(R.id.bao_biao_pop_lv);

		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.bao_biao_pop_head, null, false);
		bao_biao_pop_head_top_tv = (TextView) headerView
				.findViewById(R.id.bao_biao_pop_head_top_tv);
		bao_biao_pop_head_top_tv.setText("营销总部损益汇总");
		bao_biao_pop_head_top_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onTopItemRefresh();
				}
			}
		});
		bao_biao_pop_head_officeTop_tv = (TextView) headerView
				.findViewById(R.id.bao_biao_pop_head_officeTop_tv);
		bao_biao_pop_head_officeTop_tv.setVisibility(View.GONE);
		bao_biao_pop_head_officeTop_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onOfficeTopItemRefresh();
				}
			}
		});
		// Not selectable: a tap on the header row outside its two texts reaches no item listener.
		bao_biao_pop_lv.addHeaderView(headerView, null, false);
		// The mode fixes both the adapter and the item listener for the life of this popup.
		if (mBm09 == 1) {
			System.out.println("----------mBm0-------------------");
			mBscAdapter = new BaoBiaoPopChildAdapter(mContext, true);
			bao_biao_pop_lv.setAdapter(mBscAdapter);

			bao_biao_pop_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The header row takes position 0, so position - 1 indexes the adapter; the
					// same offset applies in the company listener below.
					Office office = (Office) mBscAdapter.getItem(position - 1);

					if (mCallback != null) {
						mCallback.onChildItemRefresh(null, office);
					}
				}
			});
		} else {
			mAdapter = new BaoBiaoSyPopAdapter(mContext, this);
			bao_biao_pop_lv.setAdapter(mAdapter);

			bao_biao_pop_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Company company = (Company) mAdapter
							.getItem(position - 1);
					
					// Highlights the row, closes any open office list and marks every company
					// closed before reporting the choice.
					mAdapter.setSelectPosition(position - 1);
					hideChildView();
					mAdapter.childShow();

					if (mCallback != null) {
						mCallback.onRefresh(company);
					}
				}
			});
		}
	}
	public void showChildView(Company company) {
		// Kept in a field because the child-view callback below is created once and reads
		// currCompany at tap time, so it reports the company passed most recently.
		currCompany = company;
		if (mChildView == null) {
			mChildView = new BaoBiaoPopChildView(mContext);
			mChildView
					.setBaoBiaoPopChildViewCallback(new BaoBiaoPopChildView.BaoBiaoPopChildViewCallback() {
						@Override
						public void onItemClick(Office office) {
							 
							if (mCallback != null) {
								mCallback.onChildItemRefresh(currCompany,
										office);
							}
						}
					});
		}
		mChildView.sel();
		
		mChildView.setVisibility(View.VISIBLE);
		// Adds the child view only while the layout holds a single child, so later calls reuse the
		// view already added instead of adding it again.
		if (bao_biao_pop_linLayout.getChildCount() == 1) {
			bao_biao_pop_linLayout.addView(mChildView);
		}
		mChildView.loadData(currCompany.FGS01);
		
		// Re-lays out the open popup so it fits the child view just shown.
		popupWindow.update();
	}
	public void hideChildView() {
		 
		if (mChildView != null) {
			mChildView.setVisibility(View.GONE);
		}
	}

	private void loadData() {
		HttpClient.queryBranchList(new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				BaoBiaoPopBaen baen = new BaoBiaoPopBaen(content);
				// Rows are appended to what the adapter already holds; a response whose type is
				// not 1 changes nothing.
				if (baen.type == 1) {
					mAdapter.addItems(baen.listData);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
			 

			}

			@Override
			public void onFinish() {
				super.onFinish();
				 
			}
		});
	}

	public void loadBscData() {
		// The operator's BM01 is cut to its first 6 characters, so "12345678" becomes "123456";
		// shorter codes pass unchanged.
		String fgs01 = AppContext.getInstance().czy.BM01;
		if(fgs01.length()>6){
			fgs01 = fgs01.substring(0,6);
		}
		HttpClient.queryOfficeList(new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				 
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				BaoBiaoPopChildBaen baen = new BaoBiaoPopChildBaen(content);
				if (baen.type == 1) {
					mBscAdapter.addItems(baen.listData);
					//组装所有bsc01
					mBms = "";
					for(Office office:baen.listData){
						mBms = mBms+office.BM01+",";
					}
					if(!StringUtils.isBlank(mBms)){
						mBms = mBms.substring(0, mBms.length()-1);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				 
			}

			@Override
			public void onFinish() {
				super.onFinish();
			 
			}
		},fgs01);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
		// Focus and outside touch are set after showing, so update() applies them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		if (mBm09 == 0) {
			loadData();

		} else if (mBm09 == 1) {
			// In mode 1 the office text ends hidden after these calls, and only the top text,
			// labelled 分公司, remains visible.
			bao_biao_pop_head_top_tv.setVisibility(View.VISIBLE);
			bao_biao_pop_head_officeTop_tv.setVisibility(View.VISIBLE);
			bao_biao_pop_head_top_tv
					.setText("分公司");
			bao_biao_pop_head_officeTop_tv
					.setText("办事处");
			bao_biao_pop_head_officeTop_tv.setVisibility(View.GONE);
			loadBscData();
		} else if (mBm09 == 2) {
			bao_biao_pop_head_officeTop_tv.setVisibility(View.VISIBLE);
			bao_biao_pop_head_top_tv.setVisibility(View.GONE);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setDismissListener(PopupWindow.OnDismissListener listener) {

		popupWindow.setOnDismissListener(listener);
	}

	public void setBaoBiaoPopCallback(BaoBiaoPopCallback callback) {
		this.mCallback = callback;
	}

	public static interface BaoBiaoPopCallback {
		public void onRefresh(Company company);
		public void onTopItemRefresh();
		public void onOfficeTopItemRefresh();
		public void onChildItemRefresh(Company company, Office office);
	}
	/**
	 * Returns "" until loadBscData succeeds with at least one office.
	 */
	public String getBms() {
		return mBms;
	}
}
