/*
 * Compound view that inflates a layout holding a pull-to-refresh list of goods and two buttons,
 * and forwards user actions to one registered callback. Pull-to-refresh and load-more are switched
 * off, so the list only shows what setData hands to its GoodSelectAdapter. Tapping a row marks it
 * selected in the adapter and passes that Good to the callback, while the add and OK buttons call
 * onAddGood and onOk.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.obbetia.android.Obbetia.ui.khjxc.GoodSelectAdapter;

import java.util.ArrayList;

public class FxSescondStepSelectGoodView extends LinearLayout {

	private Context mContext;

	private PulltorefreshListView mPListView;

	private XListView mListView;

	private GoodSelectAdapter mAdapter;

	private Button fx_sescond_selectgoods_add_btn, fx_sescond_selectgoods_ok_btn;

	private FxSescondStepSelectGoodViewCallback mCallback;

	/**
	 * Every method here is called only when a callback has been set; before that, clicks are
	 * ignored.
	 */
	public interface FxSescondStepSelectGoodViewCallback {

		public void onAddGood();

		public void onOk();
		
		public void onClickGood(Good mGood);

	}

	public FxSescondStepSelectGoodView(Context context) {

		super(context);

		mContext = context;
		initialize();
	}

	public FxSescondStepSelectGoodView(Context cont, AttributeSet attrs) {
		super(cont, attrs);
		mContext = cont;
		initialize();

	}

	private void initialize() {

		// Inflation must come before findViews and initListView, since both look up children of
		// the inflated layout.
		LayoutInflater.from(mContext).inflate(R.layout.fx_sescond_step_selectgood, this, true);
		findViews();
		initListView();

	}

	private void findViews() {
		fx_sescond_selectgoods_add_btn = (Button) findViewById(R.id.fx_sescond_selectgoods_add_btn);
		fx_sescond_selectgoods_ok_btn = (Button) findViewById(R.id.fx_sescond_selectgoods_ok_btn);

		fx_sescond_selectgoods_add_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCallback != null) {
					mCallback.onAddGood();
				}

			}
		});
		
		fx_sescond_selectgoods_ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCallback != null) {
					mCallback.onOk();
				}

			}
		});
	}

	private void initListView() {
		mPListView = (PulltorefreshListView) findViewById(R.id.fx_sescond_selectgoods_listView);
		mListView = mPListView.getListView();
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mAdapter = new GoodSelectAdapter(mContext, false);
		mListView.setAdapter(mAdapter);
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the list has a header row, so positions are shifted by one
				mAdapter.setSelectItem(position - 1);
				if (mCallback != null) {
					// The adapter selection is set before the callback check, so the selection
					// mark changes even when no callback is registered.
					final Good mGood = (Good) mAdapter.getItem(position-1);
					mCallback.onClickGood(mGood);
				}
			}
		});
	}

	public void setData(ArrayList<Good> mList) {
		// Clearing first makes setData a full replacement rather than an append.
		mAdapter.clearAllItem();
		mAdapter.addItems(mList);
	}
	
	public void setFxSescondStepSelectGoodViewCallback(FxSescondStepSelectGoodViewCallback mCallback2) {

		// A later call replaces the earlier callback, and passing null turns off all forwarding.
		mCallback = mCallback2;
	}

}
