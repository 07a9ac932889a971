/*
 * Shows a full-screen dialog for picking a customer: the list starts with the customers cached
 * under userBM, typing a keyword queries the server page by page, and tapping a row records the
 * customer in the shared bill data. The constructors build the dialog, bind the views, wire the
 * listeners and then load the cache, in that order because setListeners creates the adapter that
 * initData fills. Search requests go through getDatListFromHttp, whose response handler feeds
 * getDataAndRefreshList. mPageIndex is shared across typing, refresh, load-more and retry. A
 * selection caches the customer, fires the optional KhSelectCoallBack and dismisses the dialog.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdBillBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomerBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomersListResult;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

public class YjpdSearchCustomerDialog {
	private Dialog dialog;
	private Activity mActivity;
	private EditText mSearchKey;// 搜索关键字
	private YjpdSearchCustomerAdapter mAdapter;
	private AppContext mAppContext;
	/**
	 * Server page number: reset to 1 for every new query, and raised only by load-more before its
	 * request is sent.
	 */
	private int mPageIndex = 1;
	private PulltorefreshListView mSearchResultList;
	private XListView mListView;
	private CustomActionBar mTitleBar;
	private KhSelectCoallBack mCoallBack;
	/**
	 * Key for reading and saving cached customers, also sent with each search request; it stays
	 * null when the one-argument constructor is used and setBm is never called.
	 */
	private String userBM;

	public YjpdSearchCustomerDialog(Activity activity) {
		mActivity = activity;
		onCreate();
		findViewByIds(dialog);
		setListeners();
		initData();

	}

	public YjpdSearchCustomerDialog(Activity activity, String bm01) {
		mActivity = activity;
		onCreate();
		findViewByIds(dialog);
		// userBM is set before initData so that the first cache lookup already uses the given key.
		this.userBM = bm01;
		setListeners();
		initData();
	}

	protected void onCreate() {
		dialog = new Dialog(mActivity, R.style.fullscreen_dialog);
		dialog.setContentView(R.layout.fx_first_search);
		mAppContext = AppContext.getInstance();
	}

	/**
	 * Shows the customers cached for userBM in place of the adapter contents; load-more stays off
	 * in both branches because cached entries are not paged.
	 */
	private void initData() {
		ArrayList<YjpdCustomerBean> list = AppContext.getInstance()
				.getYjpdCacheKfData(this.userBM);
		if (list == null) {
			mListView.setPullLoadEnable(false);
		} else {
			mAdapter.setDataList(list, false);
			mListView.setPullLoadEnable(false);
		}
	}

	private void findViewByIds(Dialog localDialog) {

		mSearchKey = (EditText) localDialog.findViewById(R.id.search_edit);// 搜索框
		mSearchKey.setHint("请输入 客户名称部分关键字");
		mSearchResultList = (PulltorefreshListView) localDialog
				.findViewById(R.id.listview);

		mListView = mSearchResultList.getListView();
		mTitleBar = (CustomActionBar) localDialog
				.findViewById(R.id.action_bar);
	}

	private void setListeners() {
		mTitleBar.setInitListener(false);
		mTitleBar.setTitleName("选择客户");
		mTitleBar.setRightBtn("");
		mTitleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextWatcher watcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke. A blank key, such as only spaces, goes back to the
				// cached list; any other key clears the list and requests page 1, so pages from an
				// earlier key never mix with the new results.
				String key = mSearchKey.getText().toString();
				if (StringUtils.isBlank(key)) {
					initData();
				} else {
					mPageIndex = 1;
					mAdapter.clearALlItems();
					getDatListFromHttp(key, false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		};
		mSearchKey.addTextChangedListener(watcher);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				String searchkey = mSearchKey.getText().toString().trim();
				YjpdSearchHolder holder = (YjpdSearchHolder) v.getTag();
				AppContext app = (AppContext) mActivity.getApplication();
				// The bill bean lives in the application attributes, a new bean is passed as the
				// default in case none is stored yet, and the updated bean is written back below.
				YjpdBillBean billData = (YjpdBillBean) app.getAttribute(
						"YjpdBillData",
						new YjpdBillBean());
				if (billData != null) {
					billData.searchkey = searchkey;
					billData.setCustomInfo((YjpdCustomerBean) holder.bean);
					app.setAttribute("YjpdBillData",
							billData);
					// list positions are offset by the header row
					mAdapter.setSelectPosition(pos - 1);
					// Saving the picked customer under userBM lets initData list it the next time
					// the dialog opens with an empty key.
					AppContext.getInstance().saveYjpdCacheKfData(
							(YjpdCustomerBean) holder.bean,userBM);
					if (mCoallBack != null) {
						mCoallBack.onSelectItemClick();
					}
					dialog.dismiss();
				}

			}
		});
		// The adapter is created here, so setListeners must run before initData or any request.
		mListView.setPullLoadEnable(true);
		mAdapter = new YjpdSearchCustomerAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Both pull actions wait 1000 ms before requesting. Refresh replaces the list from
				// page 1, while load-more raises the page first and appends, so page 2 follows a
				// first page of 10.
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPageIndex = 1;
						getDatListFromHttp(mSearchKey.getText().toString(),
								false);
					}
				}, 1000);

			}

			@Override
			public void onLoadMore() {
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPageIndex++;
						getDatListFromHttp(mSearchKey.getText().toString(),
								true);
					}
				}, 1000);
			}
		});

		mSearchResultList
				.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {

					@Override
					public void onLoadClick() {
						// Retry after an error restarts from page 1 with the current key.
						mPageIndex = 1;
						getDatListFromHttp(mSearchKey.getText().toString(),
								false);

					}
				});
	}

	/**
	 * localIsAdd carries the append flag into the handler. Status 200 leads to parsing, any other
	 * status sets error 1 and a failure sets error 2; onFinish calls success() on the list view
	 * after either outcome.
	 */
	private void getDatListFromHttp(String searchKety, final boolean isAdd) {
		final boolean localIsAdd = isAdd;
		AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mSearchResultList.start();
			}

			@Override
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (statusCode == 200) {
					getDataAndRefreshList(content, localIsAdd);
				} else {
					mSearchResultList.setErrorCode(1);
				}
			}

			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				mSearchResultList.setErrorCode(2);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mSearchResultList.success();
			}
		};
		// The page sent is mPageIndex as it stands when the request is made.
		HttpClient.queryContomNameList(listener, searchKety, mPageIndex,
				"1",this.userBM);
	}

	/**
	 * Parses the JSON reply. Type "1" loads the list, type "0" on a fresh query sets error 1, and
	 * anything else, including "0" while appending, sets error 2.
	 */
	public synchronized void getDataAndRefreshList(String content,
			boolean isAdd) {
		Gson gson = new Gson();
		YjpdCustomersListResult result = gson.fromJson(content,
				YjpdCustomersListResult.class);
		if (result.getType().equals("1")) {
			List<YjpdCustomerBean> dataList = result.getList();
			if (dataList != null && dataList.size() > 0) {
				mAdapter.setDataList(dataList, isAdd);
				// A page shorter than 10 counts as the last one: 7 results turn load-more off,
				// while exactly 10 keep it on. An empty page also turns it off.
				if (dataList.size() < 10) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
			} else {
				mListView.setPullLoadEnable(false);
			}
		} else if (result.getType().equals("0") && !isAdd) {
			mSearchResultList.setErrorCode(1);
		} else {
			mSearchResultList.setErrorCode(2);
		}
	}

	/**
	 * Only changes the key used by later requests, cache saves and cache loads; the list already
	 * shown is not reloaded.
	 */
	public void setBm(String userBM){
		
		this.userBM=userBM;
		
	}
	public void show() {
		dialog.show();
	}

	/**
	 * Optional; the click handler checks it for null before calling it.
	 */
	public void setKhSelectCoallBack(KhSelectCoallBack coallBack) {
		this.mCoallBack = coallBack;
	}

	public interface KhSelectCoallBack {
		public void onSelectItemClick();
	}
}
