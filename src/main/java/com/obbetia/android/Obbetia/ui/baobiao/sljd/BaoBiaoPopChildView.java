package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.api.HttpClient;

/**
 * Panel beside the company list of the report popup: it lists the offices of one company
 * (queryOfficeList) and reports the tapped office to its callback.
 */
public class BaoBiaoPopChildView extends LinearLayout {

	private Context mContext;
	private ListView bao_biao_pop_child_view_lv;
	private BaoBiaoPopChildAdapter mAdapter;
	private BaoBiaoPopChildViewCallback mCallback;

	public BaoBiaoPopChildView(Context context) {
		super(context);
		mContext = context;
		// Shares the popup row with the company list, half the width each.
		setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		LayoutInflater.from(mContext).inflate(R.layout.bao_biao_pop_child_view, this, true);
		initListView();
	}

	private void initListView() {
		bao_biao_pop_child_view_lv = (ListView) findViewById(R.id.bao_biao_pop_child_view_lv);
		mAdapter = new BaoBiaoPopChildAdapter(mContext, false);
		bao_biao_pop_child_view_lv.setAdapter(mAdapter);
		bao_biao_pop_child_view_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.setSelectPosition(position);
				if (mCallback != null) {
					mCallback.onItemClick((Office) mAdapter.getItem(position));
				}
			}
		});
	}

	/**
	 * Called before each show: drops the selection and the offices of the previous company,
	 * because addItems appends.
	 */
	public void sel() {
		mAdapter.setSelectPosition(-1);
		mAdapter.clearALlItems();
	}

	/**
	 * 获取分公司下的办事处
	 */
	public void loadData(String fgs01) {
		HttpClient.queryOfficeList(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				BaoBiaoPopChildBaen baen = new BaoBiaoPopChildBaen(content);
				if (baen.type == 1 && baen.listData != null) {
					mAdapter.addItems(baen.listData);
				}
			}
		}, fgs01);
	}

	public void setBaoBiaoPopChildViewCallback(BaoBiaoPopChildViewCallback callback) {
		mCallback = callback;
	}

	public static interface BaoBiaoPopChildViewCallback {
		public void onItemClick(Office item);
	}
}
