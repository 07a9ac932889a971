/*
 * Runs a full-screen drop-down panel that lists companies under a header, with an office panel
 * that can be opened beside the list. The bm09 mode chooses, at each show, whether the company
 * list is fetched over HTTP (mode 0) or which header entries appear (modes 1 and 2). Tapping a row
 * selects it, closes the office panel, marks every row collapsed and reports the company through
 * onRefresh. When the adapter's expand icon is tapped, showChildView creates the child view on
 * first use, adds it to the layout once and loads that company's offices. A tap on an office is
 * reported through onChildItemRefresh with the company that opened the panel.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.BaoBiaoPopChildView.BaoBiaoPopChildViewCallback;

public class BaoBiaoPop {
	private Context mContext;
	private PopupWindow popupWindow;
	private View mView;

	private LinearLayout bao_biao_pop_linLayout;
	
	private BaoBiaoPopAdapter mAdapter;

	private ListView bao_biao_pop_lv;
	private TextView bao_biao_pop_head_top_tv;
	private TextView bao_biao_pop_head_officeTop_tv;
	private int mBm09;
	
	private BaoBiaoPopChildView mChildView;
	
	private BaoBiaoPopCallback mCallback;
	
	private Company currCompany;

	public BaoBiaoPop(Context context , int bm09) {

		mContext = context;
		mBm09 = bm09;
		mView = LayoutInflater.from(context).inflate(R.layout.bao_biao_pop,
				null);
		popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bao_biao_pop_linLayout = (LinearLayout) mView.findViewById(R.id.bao_biao_pop_linLayout);
		
		mView.setBackgroundColor(Color.BLACK);
		mView.getBackground().setAlpha(150); // 0-255

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Full-screen size replaces the WRAP_CONTENT height given to the constructor, so the
		// half-transparent black background fills the whole window.
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);

		initListView();
	}

	private void initListView() {
		bao_biao_pop_lv = (ListView) mView
				.findViewById(R.id.bao_biao_pop_lv);
		
		View headView = LayoutInflater.from(mContext).inflate(R.layout.bao_biao_pop_head, null, false);
		bao_biao_pop_head_top_tv = (TextView) headView.findViewById(R.id.bao_biao_pop_head_top_tv);
		bao_biao_pop_head_officeTop_tv = (TextView) headView.findViewById(R.id.bao_biao_pop_head_officeTop_tv);
		bao_biao_pop_head_top_tv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mCallback != null){
					mCallback.onTopItemRefresh();
				}
			}});
		bao_biao_pop_head_officeTop_tv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mCallback != null){
					mCallback.onOfficeTopItemRefresh();
				}
			}});
		
		// The header is added before setAdapter, which older ListView releases require.
		bao_biao_pop_lv.addHeaderView(headView);
		
		mAdapter = new BaoBiaoPopAdapter(mContext, this);
		bao_biao_pop_lv.setAdapter(mAdapter);
		
		bao_biao_pop_lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions include the header view
				Company item = (Company) mAdapter.getItem(Math.max(arg2-1, 0));
				// Tapping list position 3 selects company index 2. Tapping the header, at position
				// 0, takes company 0 but sets the selection to -1, which highlights no row.
				mAdapter.setSelectPosition(arg2-1);
				
				// The office panel is hidden and every row is flagged collapsed, so the expand
				// icons match the closed panel.
				hideChildView();
                mAdapter.childShow();
				
				if(mCallback != null){
					mCallback.onRefresh(item);
				}
			}});
	}

	
	public void showChildView(Company company){
		// currCompany is kept because the child callback below is created only once and must
		// report the company shown most recently.
		currCompany = company;
		if(mChildView == null){
			mChildView = new BaoBiaoPopChildView(mContext);
			mChildView.setBaoBiaoPopChildViewCallback(new BaoBiaoPopChildViewCallback() {
				
				@Override
				public void onItemClick(Office item) {
					if(mCallback != null){
						mCallback.onChildItemRefresh(currCompany ,item);
					}
				}
			});
		}
		mChildView.sel();
		mChildView.setVisibility(View.VISIBLE);
		// The child view is appended only while the layout holds a single child, so repeated calls
		// reuse it instead of adding it again.
		if(bao_biao_pop_linLayout.getChildCount() == 1){
			bao_biao_pop_linLayout.addView(mChildView);
		}
		// Offices are fetched by the company's FGS01 code; update() then lets the window take in
		// the newly shown panel.
		mChildView.loadData(company.FGS01);
		popupWindow.update();
	}
	
	public void hideChildView(){
		if(mChildView != null){
			mChildView.setVisibility(View.GONE);
		}
	}
	
	private void loadData(){
		HttpClient.queryBranchList(new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				BaoBiaoPopBaen baen = new BaoBiaoPopBaen(content);
				// Any other type leaves the current rows in place; the list is replaced only on
				// type 1.
				if (baen.type == 1) {
					mAdapter.clearALlItems();
					mAdapter.addItems(baen.listData);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	public void showAsDropDown(View v) {
		popupWindow.showAsDropDown(v);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		if(mBm09 == 0){
			// Mode 0 fetches on every show. Results replace whatever the adapter already holds.
			loadData();
		}else if(mBm09 == 1){
			// Mode 1 shows both header entries, labelled branch company and office.
			bao_biao_pop_head_top_tv.setVisibility(View.VISIBLE);
			bao_biao_pop_head_officeTop_tv.setVisibility(View.VISIBLE);
			bao_biao_pop_head_top_tv.setText("分公司");
			bao_biao_pop_head_officeTop_tv.setText("办事处");
		}else if(mBm09 == 2){
			// Mode 2 shows only the office entry. Values other than 0, 1 and 2 leave the header as
			// it was inflated.
			bao_biao_pop_head_officeTop_tv.setVisibility(View.VISIBLE);
			bao_biao_pop_head_top_tv.setVisibility(View.GONE);
		}
		
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	
	public void setDismissListener(OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
	
	public void setBaoBiaoPopCallback(BaoBiaoPopCallback callback){
		mCallback = callback;
	}
	
	/**
	 * onRefresh fires on a row tap, the two Top methods fire on the header entries, and
	 * onChildItemRefresh fires on an office tap.
	 */
	public interface BaoBiaoPopCallback{
		public void onRefresh(Company item);
		public void onTopItemRefresh();
		public void onOfficeTopItemRefresh();
		public void onChildItemRefresh(Company company ,Office office);
	}
}
