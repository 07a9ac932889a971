/*
 * Drives a loading dialog around an async request and passes successful bodies to subclasses.
 * onStart shows the dialog when isShowLoading is set, onFinish closes it, and onSuccess calls
 * onRestData only for status 200. Any exception thrown by onRestData is printed, not rethrown.
 */
package com.obbetia.android.Obbetia.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.android.Obbetia.UIHelper;

import java.net.SocketTimeoutException;

import org.apache.http.Header;

public class SubmitResponseHandler extends AsyncHttpResponseHandler {

	private Context mContext;
	public boolean isShowLoading = true; // 是否显示进度遮罩
	private String mLoginTip; // 提示信息

	public static final String NETWORK_NOT_GOOD = "7770";
	public static final String SERVICE_TIMEOUT = "7771";

	public SubmitResponseHandler(Context context) {
		mContext = context;
		isShowLoading = true;
		mLoginTip = "正在加载……";
	}

	/**
	 * Leaves mLoginTip null, so a null tip reaches the dialog when isShowLoading is true.
	 */
	public SubmitResponseHandler(Context context, boolean isShowLoading) {
		mContext = context;
		this.isShowLoading = isShowLoading;
	}

	public SubmitResponseHandler(Context context, boolean isShowLoading,
			String loginTip) {
		mContext = context;
		this.isShowLoading = isShowLoading;
		mLoginTip = loginTip;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isShowLoading) {
			UIHelper.showLoadDialog(mContext, mLoginTip);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Runs on every finish, even when no dialog was shown.
		UIHelper.colesLoadDialog();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		
		if (error instanceof SocketTimeoutException) {
			
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String content) {
		super.onSuccess(statusCode, headers, content);

		// Other success codes, such as 204, are dropped without reaching onRestData.
		switch (statusCode) {
		case 200:
			try {
				onRestData(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing here; subclasses override it to parse the body.
	 */
	public void onRestData(String content) {
	}
}
