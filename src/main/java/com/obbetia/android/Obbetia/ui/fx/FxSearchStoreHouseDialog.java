/*
 * Shows a full-screen dialog that searches a paged storehouse list on the server and writes the
 * chosen StoreHouseBean into the shared "FxBillData" bill held by the application. The constructor
 * builds the dialog, binds views, wires listeners and sends the first query. Typing,
 * pull-to-refresh, load-more and the reload callback all go through getStoreHouseList, which sends
 * the key, the bill's customer id, mPageIndex and the stored operateQXI03/04 values. Responses are
 * parsed by Gson and handed to the adapter. Tapping a row stores it in the bill, notifies the
 * optional callback and dismisses.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxStoreHouseQcResult;
import com.obbetia.android.Obbetia.ui.fx.bean.StoreHouseBean;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

public class FxSearchStoreHouseDialog {
	private FxSearchStoreAdapter mAdapter;
	private Activity mActivity;
	/**
	 * One-based page sent with each query. A new search, refresh or reload resets it to 1, and
	 * load-more increments it. A failed load-more lowers it again.
	 */
	private int mPageIndex = 1;
	private Dialog mCusDialog;

	private CustomActionBar mTitleBar;
	private EditText mSearchKey;
	private PulltorefreshListView mSearchResultList;
	private XListView mListView;

	/**
	 * Must run before findViewByIds, because every view is looked up inside this dialog's content.
	 */
	protected void onCreate() {
		mCusDialog = new Dialog(mActivity, R.style.fullscreen_dialog);
		mCusDialog.setContentView(R.layout.fx_first_search);
	}

	/**
	 * The call order is required: dialog, then views, then listeners, then the first query. The
	 * query reads the customer from "FxBillData", so that bill with customer info must be stored
	 * before construction.
	 */
	public FxSearchStoreHouseDialog(Activity act) {
		mActivity = act;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
	}

	public FxSearchStoreHouseDialog(Activity act, DialogInterface.OnDismissListener onDismissListener) {
		mActivity = act;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
		// The listener is attached after setup, so it fires on every dismissal, including a row
		// pick and the left button.
		mCusDialog.setOnDismissListener(onDismissListener);
	}

	private void initData() {
		// Unlike the text watcher, this first query is sent without checking that the key is
		// non-blank.
		getStoreHouseList(mSearchKey.getText().toString(), false);
	}

	private void findViewByIds(Dialog dialog) {

		mSearchKey = (EditText) dialog.findViewById(R.id.search_edit);
		mSearchKey.setHint("请输入仓库信息");
		mSearchResultList = (PulltorefreshListView) dialog.findViewById(R.id.listview);
		// Paging and item clicks are set on this inner XListView. Loading and error state go to
		// the wrapper.
		mListView = mSearchResultList.getListView();

		mTitleBar = (CustomActionBar) dialog.findViewById(R.id.action_bar);
	}

	private void setListeners() {
		mTitleBar.setInitListener(false);
		mTitleBar.setTitleName("选择仓库");
		mTitleBar.setRightBtn("");
		mTitleBar.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCusDialog.dismiss();
			}
		});

		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = mSearchKey.getText().toString();
				// Blank keys send no query, so clearing the field keeps the previous results on
				// screen.
				if (key != null && key.trim().length() > 0) {
					mPageIndex = 1;
					getStoreHouseList(mSearchKey.getText().toString(), false);
				}

			}
		};
		mSearchKey.addTextChangedListener(tw);
		mListView.setPullLoadEnable(true);
		mAdapter = new FxSearchStoreAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Refresh and load-more both wait 1000 ms before querying. The text is read when
				// the runnable runs, not when the gesture starts.
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPageIndex = 1;
						getStoreHouseList(mSearchKey.getText().toString(), false);
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {

				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPageIndex++;
						getStoreHouseList(mSearchKey.getText().toString(), true);
					}
				}, 1000);

			}
		});

		mSearchResultList.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {

			@Override
			public void onLoadClick() {
				// Reload restarts from page 1 with the current text and replaces the list.
				mPageIndex = 1;
				getStoreHouseList(mSearchKey.getText().toString(), false);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				AppContext appContext = (AppContext) mActivity.getApplication();
				FxSearchHolder holder = (FxSearchHolder) view.getTag();
				// A fresh FxBillBean is passed as the default value. The picked bean comes from
				// the row view's tag.
				FxBillBean fxBillBean = (FxBillBean) appContext.getAttribute("FxBillData", new FxBillBean());
				fxBillBean.setStoreHouse((StoreHouseBean) holder.bean);
				appContext.setAttribute("FxBillData", fxBillBean);
				mAdapter.setSelectPosition(position - 1);

				if (mCoallBack != null) {
					mCoallBack.onSelectItemClick();
				}
				mCusDialog.dismiss();
			}
		});
	}

	private void onMore() {

		mPageIndex++;
		getStoreHouseList(mSearchKey.getText().toString(), true);
	}

	/**
	 * 获取仓库信息列表
	 * 
	 * @param keyWords
	 */
	private void getStoreHouseList(final String keyWords, final boolean isAdd) {
		// Snapshot of the page being requested. Rollback happens only if mPageIndex still equals
		// it. For example, load-more moves 2 to 3 and the request fails, so the index returns to
		// 2. If a refresh reset it to 1 in the meantime, it stays 1.
		final int page = mPageIndex;

		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mSearchResultList.start();
			}

			@Override
			@Deprecated
			public void onSuccess(int httpStatusCode, String content) {
				super.onSuccess(httpStatusCode, content);
				// Responses for a key that no longer matches the field are dropped. onFinish still
				// stops the loading indicator.
				if (!keyWords.equals(mSearchKey.getText().toString())) {
					return;
				}
				if (httpStatusCode == 200) {
					getDataAndRefreshList(content, isAdd);
				} else {
					if (isAdd && mPageIndex == page) {
						mPageIndex--;
					}
					mSearchResultList.setErrorCode(1);
				}
			}


			@Override
			@Deprecated
			public void onFailure(int httpStatusCode, Throwable error, String content) {
				// Failures are not checked against the current key. They always set the error
				// state.
				super.onFailure(httpStatusCode, error, content);
				if (isAdd && mPageIndex == page) {
					mPageIndex--;
				}
				mSearchResultList.setErrorCode(2);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The library calls onFinish after both success and failure, so the loading state
				// always ends here.
				mSearchResultList.success();
			}
		};

		AppContext appContext = AppContext.getInstance();
		String CZY04 = appContext.czy.CZY04;
		String GSXX01 = appContext.czy.GSXX01;
		AppContext app = (AppContext) mActivity.getApplication();
		FxBillBean billBean = (FxBillBean) app.getAttribute("FxBillData");

		// Blank until the first successful response saves the server's values. Those values are
		// then sent with every later query.
		String operateQXI03 = (String) app.getAttribute("operateQXI03", "");
		String operateQXI04 = (String) app.getAttribute("operateQXI04", "");

		FxCustomerBean cusBean = billBean.getCustomInfo();

		String cusId = cusBean.getWLDW01();

		// mPageIndex equals page at this point, because the snapshot was taken in this same call.
		HttpClient.queryCkList(responseHandler, keyWords, cusId, mPageIndex, operateQXI03, operateQXI04, CZY04, GSXX01);
	}

	public synchronized void getDataAndRefreshList(String content, boolean isAdd) {
		// 判断是否第一次请求

		boolean isFirst = isFirstRequest();
		if (isFirst) {
			getDataAndRefreshListForFirst(content, isAdd);
		} else {
			getDataAndRefreshListForNext(content, isAdd);
		}

	}

	private void getDataAndRefreshListForNext(String content, boolean isAdd) {
		String tipTxt;
		Gson mGson = new Gson();
		FxStoreHouseQcResult result = mGson.fromJson(content, FxStoreHouseQcResult.class);
		tipTxt = null;
		// Only type 0 changes the list. Type 1 or any other value leaves the shown rows and the
		// page index as they are.
		if (result.type == 0) {

			List<StoreHouseBean> dataList = result.list;
			refreshList(dataList, isAdd, tipTxt);

		} else if (result.type == 1) {

		}
	}

	private void getDataAndRefreshListForFirst(String content, boolean isAdd) {
		String tipTxt;
		Gson mGson = new Gson();
		FxStoreHouseQcResult result = mGson.fromJson(content, FxStoreHouseQcResult.class);
		tipTxt = null;
		if (result.type == 0) {

			List<StoreHouseBean> dataList = result.list;
			// Saved before refreshing, so the next response takes the "next" branch once either
			// value is non-blank.
			saveOperateQX(result.QXI03, result.QXI04);
			refreshList(dataList, isAdd, tipTxt);

		} else if (result.type == 1) {

		}
	}

	/**
	 * Treats it as a first request when both stored values are null, empty or whitespace only.
	 */
	private boolean isFirstRequest() {
		AppContext appContext = (AppContext) mActivity.getApplication();

		String operateQXI03 = (String) appContext.getAttribute("operateQXI03");
		String operateQXI04 = (String) appContext.getAttribute("operateQXI04");
		boolean hasQXI03 = false;
		if (operateQXI03 != null && operateQXI03.trim().length() > 0) {
			hasQXI03 = true;
		}
		boolean hasQXI04 = false;
		if (operateQXI04 != null && operateQXI04.trim().length() > 0) {
			hasQXI04 = true;
		}
		// Counts as the first request while both stored permission values are blank; only that
		// branch saves the permission values returned by the server.
		if (!hasQXI03 && !hasQXI04) {
			return true;
		}
		return false;
	}

	private void saveOperateQX(String qxi03, String qxi04) {
		// Both values are written when at least one is non-blank. For example, qxi03 "A" with
		// qxi04 null stores "A" and null.
		if ((qxi03 != null && qxi03.trim().length() > 0) || (qxi04 != null && qxi04.trim().length() > 0)) {
			AppContext appContext = (AppContext) mActivity.getApplication();
			appContext.setAttribute("operateQXI03", qxi03);
			appContext.setAttribute("operateQXI04", qxi04);
		}
	}

	private void refreshList(List<StoreHouseBean> dataList, boolean isAdd, String tipTxt) {
		// An empty or missing first page empties the list. An empty next page leaves the rows
		// already shown.
		if (dataList != null && dataList.size() > 0) {
			mAdapter.setDataList(new ArrayList<Object>(dataList), isAdd);

		} else {
			if (!isAdd) {
				mAdapter.clearAllItems();
			}
			// Logged for every empty or missing page, even when the response itself was valid.
			Log.i("-------------------", "获取数据格式错误");
		}
	}

	/**
	 * The first query was already sent by the constructor, so rows may already be loading when the
	 * dialog appears.
	 */
	public void show() {
		mCusDialog.show();
	}

	/**
	 * Optional. When null, a row pick only updates the bill and dismisses.
	 */
	private FxSearchStoreHouseDialogCoallBack mCoallBack;

	public void setFxSearchStoreHouseDialogCoallBack(FxSearchStoreHouseDialogCoallBack coallBack) {
		mCoallBack = coallBack;
	}

	public interface FxSearchStoreHouseDialogCoallBack {
		public void onSelectItemClick();
	}
}
