/*
 * Shows a full-screen dialog that lists approval process types fetched from the server for the
 * current operator, and lets the user pick one. The constructor creates the dialog, binds its
 * views, wires the title bar and list, then starts the list request. That order matters because
 * each step uses fields the previous one set. Tapping a row either hands the row's code straight
 * to the callback or first fetches the row's detail record. The callback must be set through
 * setSpLcDialogCoallBack before the user taps a row, because it is used without a null check.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.HashMap;

/**
 * 审批流程选择对话框
 *
 */
public class SpLcDialog {

	private Activity mActivity;

	private PulltorefreshListView mPulltorefreshListView;

	private XListView mListView;

	private SpLcAdapter mAdapter;

	private CustomActionBar mTitleBar;
	
	private Dialog mCusDialog;
	
	private SpLcDialogCoallBack mCoallBack;


	/**
	 * findViewByIds needs mCusDialog from onCreate, setListeners needs the views and creates
	 * mAdapter, and initData's success handler writes into mAdapter.
	 */
	public SpLcDialog(Activity activity) {
		mActivity = activity;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
	}
	
	public SpLcDialog(Activity activity,DialogInterface.OnDismissListener listener) {
		mActivity = activity;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
		// The dismiss listener is attached after initData has already started the request.
		mCusDialog.setOnDismissListener(listener);
	}

	protected void onCreate() {
		mCusDialog = new Dialog(mActivity, R.style.fullscreen_dialog);
		mCusDialog.setContentView(R.layout.sp_lc_dialog_view);
	}

	/**
	 * The list wrapper shows its loading state on start and is marked finished in onFinish, after
	 * success or failure. Rows are added only when the parsed type is 1; any other type leaves the
	 * list empty and sets no error code.
	 */
	private void initData() {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			public void onStart() {
				mPulltorefreshListView.start();
				super.onStart();
			};

			public void onSuccess(String response) {
				SpLcBaen baen = new SpLcBaen(response);
				if (1 == baen.type) {
					mAdapter.addItem(baen.listData);
				}
			};

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// Error code 2 marks a request failure on the wrapper view, and onFinish still
				// runs afterwards.
				mPulltorefreshListView.setErrorCode(2);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mPulltorefreshListView.success();
			};
		};
		// The operator id is read from the app-wide context, and czy is not checked for null here.
		String czy = AppContext.getInstance().czy.CZY01;
		HttpClient.queryApprovalModelTypeList(handler, czy);
	}

	private void findViewByIds(Dialog dialog) {
		mPulltorefreshListView = (PulltorefreshListView) dialog
				.findViewById(R.id.listview);
		mListView = mPulltorefreshListView.getListView();
		mTitleBar = (CustomActionBar) dialog.findViewById(R.id.action_bar);
	}

	private void setListeners() {
		mTitleBar.setInitListener(false);
		mTitleBar.setTitleName("选择流程");
		mTitleBar.setRightBtn("");
		mTitleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCusDialog.dismiss();
			}
		});
		// Both pull to load and pull to refresh are off, so the list loads once for each dialog.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mAdapter = new SpLcAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is position minus 1; for example, a tap reported at position 1
				// reads adapter item 0.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) mAdapter
				.getItem(position - 1);
				
				// Unboxing assumes xjbj is stored as an Integer; a missing key throws here.
				int xjbj = (Integer) hashMap.get("xjbj");
				String name = hashMap.get("lxmc").toString();
				String code = hashMap.get("lxdm").toString();
				
				// When xjbj is 1, the detail request is skipped and only the code goes to the
				// callback; any other value loads the detail first.
				if (1 == xjbj) {
					mCoallBack.showLcDetail(code);
				} else {
					loadLcDetail(code, name);
				}
			}
		});
	}
	

	/**
	 * Fetches the detail for one process code behind a loading dialog, which onFinish closes after
	 * success or failure. Only a type 1 response with exactly one record is acted on; zero or
	 * several records do nothing.
	 */
	private void loadLcDetail(final String code, final String name) {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(mActivity, "正在加载……");
			};

			public void onSuccess(String response) {
				SpLcBaen baen = new SpLcBaen(response);
				if (1 == baen.type && baen.listData != null &&baen.listData.size() == 1) {
					HashMap<String, Object> hashMap = baen.listData.get(0);
					int cusbj = (Integer) hashMap.get("cusbj");
					// When cusbj is 1, the user gets a tip dialog instead of a selection, and the
					// callback is not called.
					if (1 == cusbj) {
						UIHelper.showTipDialog("该流程手机无法受理，请移驾电脑中操作", mActivity);
					} else {
						// name is the tapped row's lxmc, passed along with the detail map.
						mCoallBack.onSelectItemClick(hashMap, name);
					}
				}
			};

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				UIHelper.showTipDialog("流程详情加载失败，请稍后重试", mActivity);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			};
		};
		String czy = AppContext.getInstance().czy.CZY01;
		HttpClient.queryApprovalModelTypeDeailList(handler, czy,
				code);
	}

	public void show() {
		mCusDialog.show();
	}
	
	public void dismiss() {
		mCusDialog.dismiss();
	}

	public void setSpLcDialogCoallBack(SpLcDialogCoallBack coallBack) {
		mCoallBack = coallBack;
	}

	/**
	 * Receives the user's choice: showLcDetail gets the type code when xjbj is 1, and
	 * onSelectItemClick gets the detail record and the row name otherwise.
	 */
	public interface SpLcDialogCoallBack {
		public void showLcDetail(String lxdm);
		public void onSelectItemClick(HashMap<String, Object> hashMap, String name);
	}
}
