/*
 * Shows one notice. onCreate reads the xxbh extra and requests the notice detail with the current
 * CZY01, and child 1 of a ViewSwitcher stays displayed until the reply arrives. On success the
 * JSON is decoded into TzggDetailResult. Any attachments become an AttachmentListView added to the
 * content layout, and xxbt, cjsj and xxnr are formatted into an HTML template from assets and
 * loaded into a WebView. The order in onCreate matters: findViews must run before loadData because
 * the response handler uses the views, and fillData must set mCurxxbh before loadData sends it.
 */
package com.obbetia.android.Obbetia.ui.tzgg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.solnoro.utis.ResourceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.AppManager;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.ui.fjxz.AttachmentListView;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公告详情
 */
public class TzggDetailActivity extends BaseActivity {

	private static final String TAG = "TzggDetailActivity";

	// 当前公告编号
	private int mCurxxbh;

	private ViewSwitcher mViewSwitcher;
	private LinearLayout tzgg_detail_content_lt;
	private WebView tzgg_web;
	DecimalFormat df = new DecimalFormat("0.0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tzgg_detail);
		initActionBar();

		findViews();
		fillData();
		loadData();
	}

	private void initActionBar() {
		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleName("公告详情");
		actionBar.setRightBtnVisibility(View.GONE);
	}

	private void findViews() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.tzgg_details_vswit);
		// Child 1 stays displayed until onSuccess switches to child 0, so a failed request leaves
		// child 1 showing.
		mViewSwitcher.setDisplayedChild(1);

		tzgg_detail_content_lt = (LinearLayout) findViewById(R.id.tzgg_detail_content_lt);
		tzgg_web = (WebView) findViewById(R.id.tzgg_web);

		WebSettings webSettings = tzgg_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setBlockNetworkImage(false);

		tzgg_web.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		tzgg_web.setHorizontalScrollBarEnabled(false);
		tzgg_web.setVerticalScrollBarEnabled(false);
		tzgg_web.setFocusable(false);

		tzgg_web.setWebViewClient(new webClient());
		tzgg_web.setWebChromeClient(new webChromeClient());
	}

	private void fillData() {
		Intent intent = this.getIntent();
		// The intent must carry extras, or getExtras returns null and this line throws; if extras
		// exist but have no xxbh, the id defaults to 0.
		mCurxxbh = intent.getExtras().getInt("xxbh", 0);
	}

	private void loadData() {

		// AppContext's czy must already be set, because its CZY01 is read before the request
		// starts.
		String czy01 = AppContext.getInstance().czy.CZY01;
		HttpClient.queryAnnouncementDetail(new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Gson gson = new Gson();
				TzggDetailResult listData = gson.fromJson(content,
						TzggDetailResult.class);

				// Attachments are turned into maps with the keys fjmc, fjlj and fjsize for
				// AttachmentListView; when the list is null or empty, no view is added.
				if (listData.list != null && listData.list.size() > 0) {
					ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
					for (TzggFJBean e : listData.list) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("fjmc", e.fjmc);
						map.put("fjlj", e.fjlj);
						map.put("fjsize", e.fjsize);
						item.add(map);
					}

					AttachmentListView view = new AttachmentListView(
							TzggDetailActivity.this, mCurxxbh, item);
					view.hideFjImageView();

					tzgg_detail_content_lt.addView(view);

				}

				// HTML template with placeholders for title, time and content
				String response = ResourceUtils.geFileFromAssets(
						TzggDetailActivity.this, "test.htm");

				// A missing xxbt-body value, or the literal text null in either case checked,
				// becomes empty so the page does not show the word null.
				if (listData.xxnr == null || listData.xxnr.equals("null")
						|| listData.xxnr.equals("NULL")) {
					listData.xxnr = "";
				}

				// The template must hold three format specifiers that take these values in order,
				// and any literal percent sign in it must be written as %%. xxbt and cjsj are
				// escaped, while xxnr goes in unchanged so its markup renders.
				String s = String.format(response, htmlText(listData.xxbt),
						htmlText(listData.cjsj), listData.xxnr);

				tzgg_web.loadData(s, "text/html; charset=utf-8", null);

				mViewSwitcher.setDisplayedChild(0);

			}

			@Deprecated
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}, String.valueOf(mCurxxbh), czy01);
	}

	/**
	 * Escapes characters such as < and & so the text shows literally instead of being parsed as
	 * markup; a null value is passed through, and String.format prints it as null.
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Back closes this activity through AppManager and plays a slide transition; returning true
	 * stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	class webChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	class webClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels every navigation the page starts, so links inside the notice
			// do nothing.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Network images were already unblocked in findViews; this sets the same value again
			// after each page load.
			view.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
