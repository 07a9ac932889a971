/*
 * Ties each HTTP request made through AsyncHttpResponseHandler to UIHelper's shared loading dialog
 * and routes responses by status code. When isShowLoading is set, onStart shows the dialog with
 * msg and onFinish closes it. A 200 body goes to onRefreshData, which in this class only logs it,
 * while 401 and 403 go through onFailure, which shows an error tip. Exceptions thrown inside those
 * branches are printed, not rethrown.
 */
package com.obbetia.android.Obbetia.api;

import android.content.Context;
import android.util.Log;

import com.solnoro.utis.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.UIHelper;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class CustomResponseHandlerTest extends AsyncHttpResponseHandler {
	private static final String TAG = "CustomResponseHandlerTest";
	private String msg;
	private Context mContext;
	/**
	 * Public and changeable after construction; it must have the same value at start and finish,
	 * or the dialog opened in onStart is not closed in onFinish.
	 */
	public boolean isShowLoading = true;
	/**
	 * These code strings are not used anywhere in this class.
	 */
	public static final String NETWORK_NOT_GOOD = "7770";// 网络不好
	public static final String SERVICE_TIMEOUT = "7771";// 服务器超时

	public CustomResponseHandlerTest(Context ct) {
		mContext = ct;
		msg = "正在加载……";
	}
	
	public CustomResponseHandlerTest(Context ct,boolean isShowLoading) {
		this.isShowLoading = isShowLoading;
		mContext = ct;
		msg = "正在加载……";
	}

	public CustomResponseHandlerTest(Context ct,boolean isShowLoading, String msg) {
		this.isShowLoading = isShowLoading;
		mContext = ct;
		this.msg = msg;
	}

	@Override
	public void onStart() {
		LogUtil.d(TAG, "-->onStart()");
		super.onStart();
		if(isShowLoading)
		UIHelper.showLoadDialog(mContext, msg);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		LogUtil.d(TAG, "-->onFinish()");
		if(isShowLoading)
		UIHelper.colesLoadDialog();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		UIHelper.showTips(mContext, R.drawable.tips_error, "网络错误~~");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		// Any status other than 200, 401 or 403, for example 204, is ignored here.
		switch (statusCode) {
		case HttpStatus.SC_OK:// 200
			try {
				onRefreshData(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpStatus.SC_UNAUTHORIZED:// 验证未通过401
			try {
				// A message-less Throwable is passed, so the user sees the same fixed network
				// error tip whatever the content is.
				onFailure(new Throwable(), content);
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case HttpStatus.SC_FORBIDDEN:// 403
			try {
				onFailure(new Throwable(), content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	public void onRefreshData(String content) {
		Log.d("Response_code", content);
	}

}
