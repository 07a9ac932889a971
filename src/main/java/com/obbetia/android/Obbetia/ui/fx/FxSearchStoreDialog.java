/*
 * Shows a full-screen dialog for picking a store belonging to the customer held in the
 * application's FxBillData attribute, searching the server page by page as the text changes. Every
 * request goes through getDatListFromHttp, which reads the customer id, the operator fields and
 * the stored operateQXI03/operateQXI04 attributes. Replies go to getDataAndRefreshList, which
 * picks one of two parsers depending on whether those attributes have been stored yet. The
 * first-form parser stores them from the reply, and from then on they are shared by later requests
 * across the application. Choosing a row writes the store into FxBillData, runs the optional
 * callback and dismisses the dialog.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obbetia.android.Obbetia.ui.fx.bean.CustomersByMdListResult;
import com.obbetia.android.Obbetia.ui.fx.bean.CustomersByMdListResultFirst;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerMdBean;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

public class FxSearchStoreDialog {

	private EditText mSearchKey;
	private CustomActionBar mTitleBar;
	private PulltorefreshListView mSearchResultList;

	/**
	 * Next page to request. It is reset to 1 for new text, refresh and retry, raised by load-more,
	 * and rolled back when that load fails.
	 */
	private int mPageIndex = 1;
	private FxSearchStoreAdapter mAdapter;
	private Dialog mCusDialog;

	private Activity mActivity;
	private MdSelectCoallBack mCoallBack;
	private XListView mListView;

	public FxSearchStoreDialog(Activity activity) {
		mActivity = activity;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
	}
	/**
	 * The dismiss listener is attached only after the first request has already been sent.
	 */
	public FxSearchStoreDialog(Activity activity, DialogInterface.OnDismissListener dismissListener) {
		mActivity = activity;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
		mCusDialog.setOnDismissListener(dismissListener);
	}

	protected void onCreate() {
		mCusDialog = new Dialog(mActivity, R.style.fullscreen_dialog);
		mCusDialog.setContentView(R.layout.fx_first_search);
	}

	/**
	 * Requests page 1 right away with whatever text the box holds, which at construction is its
	 * initial content.
	 */
	private void initData() {
		String searchKey = mSearchKey.getText().toString();
		getDatListFromHttp(searchKey, false);
	}

	private void findViewByIds(Dialog localDialog) {

		mSearchKey = (EditText) localDialog.findViewById(R.id.search_edit);
		mSearchKey.setHint("请输入门店名称信息");
		mSearchResultList = (PulltorefreshListView) localDialog.findViewById(R.id.listview);
		mListView = mSearchResultList.getListView();
		mTitleBar = (CustomActionBar) localDialog.findViewById(R.id.action_bar);

	}

	private void setListeners() {
		mTitleBar.setInitListener(false);
		mTitleBar.setTitleName("选择门店");
		mTitleBar.setRightBtn("");
		mTitleBar.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCusDialog.dismiss();
			}
		});
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit restarts at page 1 on an emptied list.
				String key = mSearchKey.getText().toString();
				mPageIndex = 1;
				mAdapter.clearAllItems();
				getDatListFromHttp(key, false);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged for the same edit: blank text then empties the list,
				// while any other text sends another first-page request.
				String key = mSearchKey.getText().toString();
				if (key == null || key.trim().length() <= 0) {
					mAdapter.setDataList(new ArrayList<Object>(), false);
				} else {
					getDatListFromHttp(mSearchKey.getText().toString(), false);
				}
			}

		};
		mSearchKey.addTextChangedListener(watcher);
		mListView.setPullLoadEnable(true);
		mAdapter = new FxSearchStoreAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// After a 1000 ms delay, reloads page 1 for the current text, replacing
						// the rows.
						mPageIndex = 1;
						getDatListFromHttp(mSearchKey.getText().toString(), false);
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The cursor moves before the request, and the handler lowers it again if
						// the request fails.
						mPageIndex++;
						getDatListFromHttp(mSearchKey.getText().toString(), true);
					}
				}, 1000);

			}
		});

		mSearchResultList.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
			@Override
			public void onLoadClick() {
				mPageIndex = 1;
				getDatListFromHttp(mSearchKey.getText().toString(), false);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppContext app = (AppContext) mActivity.getApplication();

				FxSearchHolder holder = (FxSearchHolder) view.getTag();
				// Reads the bill from the application attribute, or a new FxBillBean if none is
				// stored, adds the chosen store and stores the bill back.
				FxBillBean billData = (FxBillBean) app.getAttribute("FxBillData", new FxBillBean());
				billData.setCustomMdInfo((FxCustomerMdBean) holder.bean);
				app.setAttribute("FxBillData", billData);
				// Example: a click at position 3 stores selected index 2, which getView then
				// compares with adapter positions.
				mAdapter.setSelectPosition(position - 1);
				if (null != mCoallBack) {
					mCoallBack.onSelectItemClick();
				}
				mCusDialog.dismiss();
			}
		});

	}

	private void onMore() {
		mPageIndex++;
		getDatListFromHttp(mSearchKey.getText().toString(), true);
	}

	private void getDatListFromHttp(final String searchKety, final boolean localIsAdd) {
		// Page captured at call time so a failed load-more rolls back mPageIndex only if no newer
		// request has moved it. For example, 3 goes back to 2, so the next load-more retries page
		// 3.
		final int page = mPageIndex;
		AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {
			public void onStart() {
				super.onStart();
				mSearchResultList.start();
			};

			@Deprecated
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Ignores replies for text that is no longer in the box, so an older, slower
				// search cannot replace newer results.
				if (!searchKety.equals(mSearchKey.getText().toString())) {
					return;
				}
				if (statusCode == 200) {
					getDataAndRefreshList(content, localIsAdd);
				} else {
					if (localIsAdd && mPageIndex == page) {
						mPageIndex--;
					}
					mSearchResultList.setErrorCode(1);
				}
			}

			@SuppressWarnings("deprecation")
			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
				if (localIsAdd && mPageIndex == page) {
					mPageIndex--;
				}
				// Transport failures report error code 2, while non-200 replies report code 1.
				mSearchResultList.setErrorCode(2);
			};

			public void onFinish() {
				super.onFinish();
				// Ends the loading state begun in onStart after either outcome.
				mSearchResultList.success();
			};

		};
		String czy04 = AppContext.getInstance().czy.CZY04;
		String gsxx01 = AppContext.getInstance().czy.GSXX01;
		AppContext app = (AppContext) mActivity.getApplication();
		// Precondition: FxBillData must already hold a customer, because its WLDW01 value is sent
		// as the customer id.
		FxBillBean billValue = (FxBillBean) app.getAttribute("FxBillData");
		FxCustomerBean value = billValue.getCustomInfo();
		// Null until a first-form reply has stored them; sent with every request either way.
		String operateQXI03 = (String) app.getAttribute("operateQXI03");
		String operateQXI04 = (String) app.getAttribute("operateQXI04");
		String cusId = value.getWLDW01();
		HttpClient.queryCustomersByMdList(listener, searchKety, cusId, mPageIndex, operateQXI03, operateQXI04, czy04,
				gsxx01);
	}

	/**
	 * While both stored operateQX values are blank, replies are parsed as
	 * CustomersByMdListResultFirst, otherwise as CustomersByMdListResult.
	 */
	public synchronized void getDataAndRefreshList(String content, boolean isAdd) {
		boolean isFirstRequest = isFirstRequestMd();
		if (isFirstRequest) {
			getDataAndRefreshListForFirst(content, isAdd);
		} else {
			getDataAndRefreshListForNext(content, isAdd);
		}
	}

	private void getDataAndRefreshListForNext(String content, boolean isAdd) {
		Gson gson = new Gson();
		CustomersByMdListResult result = gson.fromJson(content, CustomersByMdListResult.class);
		// Type "1" fills rows, replacing them on page 1 and appending on later pages. Fewer than
		// 10 rows means no more pages: 7 rows turns load-more off, while 10 keeps it on.
		if (result.getType().equals("1")) {
			List<Object> dataList = new ArrayList<Object>(result.getList());
			if (dataList != null && dataList.size() > 0) {
				mAdapter.setDataList(dataList, isAdd);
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

	private void getDataAndRefreshListForFirst(String content, boolean isAdd) {
		Gson gson = new Gson();
		CustomersByMdListResultFirst result = gson.fromJson(content, CustomersByMdListResultFirst.class);
		if (result.getType().equals("1")) {
			List<Object> dataList = new ArrayList<Object>(result.getList());
			// Stored before the rows are handled, even when the page is empty. Once either value
			// is non-blank, the next reply is parsed by getDataAndRefreshListForNext.
			saveOperateQX(result.getOperateQXI03(), result.getOperateQXI04());
			if (dataList != null && dataList.size() > 0) {
				mAdapter.setDataList(dataList, isAdd);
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
	 * True while neither operateQXI03 nor operateQXI04 is stored as a non-blank value.
	 */
	private boolean isFirstRequestMd() {
		AppContext app = (AppContext) mActivity.getApplication();
		String operateQXI03 = (String) app.getAttribute("operateQXI03");
		String operateQXI04 = (String) app.getAttribute("operateQXI04");
		boolean valid03 = (operateQXI03 != null && operateQXI03.trim().length() > 0) ? true : false;
		boolean valid04 = (operateQXI04 != null && operateQXI04.trim().length() > 0) ? true : false;
		if (!valid03 && !valid04) {
			return true;
		}
		return false;
	}

	private void saveOperateQX(String operateQXI03, String operateQXI04) {
		boolean valid03 = (operateQXI03 != null && operateQXI03.trim().length() > 0) ? true : false;
		boolean valid04 = (operateQXI04 != null && operateQXI04.trim().length() > 0) ? true : false;
		// Both values are written when either one is non-blank, so a blank value can be stored
		// next to a non-blank one. Two blank values are never written, and in that case
		// isFirstRequestMd stays true.
		if (valid03 || valid04) {
			AppContext app = (AppContext) mActivity.getApplication();
			app.setAttribute("operateQXI03", operateQXI03);
			app.setAttribute("operateQXI04", operateQXI04);
		}
	}

	public void show() {
		mCusDialog.show();
	}

	public void setMdSelectCoallBack(MdSelectCoallBack coallBack) {
		mCoallBack = coallBack;
	}

	/**
	 * Called after the chosen store is stored and before the dialog is dismissed.
	 */
	public interface MdSelectCoallBack {
		void onSelectItemClick();
	}

}
