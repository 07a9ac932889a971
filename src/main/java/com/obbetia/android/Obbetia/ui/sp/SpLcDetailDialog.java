/*
 * Full-screen dialog that lists the detail flows of one flow type. The constructor builds the
 * dialog, finds its views and sets up the title bar, list and adapter. It then requests rows with
 * HttpClient.queryApprovalModelTypeDeailList using the operator id and the type code. The order
 * matters: views must exist before setListeners, and setListeners creates the adapter that the
 * response handler fills. Pull refresh and load-more are off, so each dialog makes a single
 * request. Tapping a row either shows a tip or hands the row map to the callback.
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

public class SpLcDetailDialog {
	private Activity mActivity;
	private Dialog mCusDialog;
	private PulltorefreshListView mPulltorefreshListView;
	private SpLcDetailAdapter mAdapter;
	private XListView mListView;
	private CustomActionBar mTitleBar;
	private String mLxdm;

	@SuppressWarnings("deprecation")
	public SpLcDetailDialog(Activity activity, String lxdm) {
		mActivity = activity;
		this.mLxdm = lxdm;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
	}

	/**
	 * This constructor leaves mLxdm null, so the request is sent with a null type code. The
	 * dismiss listener is attached only after the request has started.
	 */
	@SuppressWarnings("deprecation")
	public SpLcDetailDialog(Activity activity,
			DialogInterface.OnDismissListener dismissListener) {
		mActivity = activity;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
		mCusDialog.setOnDismissListener(dismissListener);
	}

	protected void onCreate() {
		mCusDialog = new Dialog(mActivity, R.style.fullscreen_dialog);
		mCusDialog.setContentView(R.layout.sp_lc_dialog_view);
	}

	private void initData() {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				mPulltorefreshListView.start();
				super.onStart();
			}

			@Override
			public void onSuccess(String jsonStr) {
				SpLcBaen baen = new SpLcBaen(jsonStr);
				// Rows are added only for response type 1. Any other type leaves the list empty
				// without setting an error code.
				if (baen.type == 1) {
					mAdapter.addItem(baen.listData);
				} 
				
			}

			@SuppressWarnings("deprecation")
			@Override
			@Deprecated
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On network failure, error code 2 is shown on the list.
				mPulltorefreshListView.setErrorCode(2);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure and ends the loading indicator.
				mPulltorefreshListView.success();
			}

		};

		String username = AppContext.getInstance().czy.CZY01;
		HttpClient.queryApprovalModelTypeDeailList(handler, username, mLxdm);
	}

	private void findViewByIds(Dialog mCusDialog) {
		mPulltorefreshListView = (PulltorefreshListView) mCusDialog
				.findViewById(R.id.listview);
		mListView = mPulltorefreshListView.getListView();

		mTitleBar = (CustomActionBar) mCusDialog
				.findViewById(R.id.action_bar);

	}

	private void setListeners() {

		mTitleBar.setInitListener(false);

		mTitleBar.setTitleName("选择流程");
		mTitleBar.setRightBtn("");
		
		// The title bar's left button closes the dialog.
		mTitleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCusDialog.dismiss();
			}
		});
		
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mAdapter = new SpLcDetailAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,
					android.view.View view, int position, long id)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hash = (HashMap<String, Object>) mAdapter
						.getItem(position-1);
				// "cusbj" must be an Integer. Rows with value 1 only show a tip; any other row
				// goes to mCoallBack, which must be set before the user taps a row.
				if(((Integer)hash.get("cusbj")).intValue()==1){
					 UIHelper.showTipDialog("该流程手机无法受理，请移至电脑中操作", mActivity);
				}else{
					 mCoallBack.onSelectItemClick(hash);
				}
				
			}
		});

	}

	public void show() {
		mCusDialog.show();
	}

	public void dismiss() {
		mCusDialog.dismiss();
	}

	/**
	 * Receives the tapped row's map unchanged.
	 */
	public interface SpLcDetailDialogCoallBack {

		void onSelectItemClick(HashMap<String, Object> hash);
	}

	public void setSpLcDetailDialogCoallBack(SpLcDetailDialogCoallBack coallBack) {
		this.mCoallBack = coallBack;
	}

	private SpLcDetailDialogCoallBack mCoallBack;
}
