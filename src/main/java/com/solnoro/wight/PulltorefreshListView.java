/*
 * A list container that switches between an XListView and a status panel with a loading spinner,
 * an empty-data notice and a no-network notice. Callers run start() before a request, may call
 * setErrorCode(), then call success() when it ends. Each of these calls first stops the list's
 * refresh and load-more indicators. The item count, compared with the mCont threshold, decides
 * whether the panel or the list is shown, and tapping the error area calls the registered
 * callback's onLoadClick.
 */
package com.solnoro.wight;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.solnoro.wight.listview.XListView;
import com.obbetia.allhere.R;

import java.util.Date;

public class PulltorefreshListView extends RelativeLayout {
	public static final String TAG = "PulltorefreshListView";

	/**
	 * 刷新数据
	 */
	public static final int LOAD_TYPE_REFRESH = 1;
	/**
	 * 加载更多数据
	 */
	public static final int LOAD_TYPE_MORE = 2;

	/**
	 * 提示数据为空
	 */
	public static final int ERROR_NOTDATA = 1;
	/**
	 * 提示网络为连接
	 */
	public static final int ERROR_NOTNETWORK = 2;

	/**
	 * 当前获取类型
	 */
	private int mCurrLoadType = PulltorefreshListView.LOAD_TYPE_REFRESH;

	private ViewSwitcher mvViewSwitcher;
	private XListView mListView;
	private Context mContext;

	private RelativeLayout pulltorefresh_list_view_error_rt;

	private int mErrorCode = 0;
	/**
	 * Item-count threshold: an adapter with this many items or fewer is treated as having no
	 * content, so the status panel stays in view.
	 */
	private int mCont = 2;


	public PulltorefreshListView(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater.from(context).inflate(
				R.layout.pulltorefresh_list_view, this, true);
		findViews();
	}

	public PulltorefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(
				R.layout.pulltorefresh_list_view, this, true);

		findViews();
	}

	/**
	 * 获取ViewSiritch中存在的View
	 * 
	 */
	private void findViews() {
		mvViewSwitcher = (ViewSwitcher) findViewById(R.id.pulltorefresh_list_view_vswit);
		mListView = (XListView) findViewById(R.id.pulltorefresh_list_view_lv);
		pulltorefresh_list_view_error_rt = (RelativeLayout) findViewById(R.id.pulltorefresh_list_view_error_rt);
	
		// Lets the user retry from the error area; nothing happens until a callback is registered.
		pulltorefresh_list_view_error_rt
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mCallback != null) {
							mCallback.onLoadClick();
						}
					}
				});
	}

	/**
	 * 开始刷新
	 */
	public void start() {
		endUpData();
		// Clears any error left from a previous request, so setErrorCode must be called after
		// start() for success() to see it.
		mErrorCode = 0;
		int count = mListView.getAdapter().getCount();
		// Only a list with no content switches to the panel with the spinner; with, say, 5 items
		// and the default threshold of 2, the list stays visible while it reloads.
		if (count <= mCont) {
			mvViewSwitcher.setDisplayedChild(1);
			((View) findViewById(R.id.pulltorefresh_list_view_notnetwork_lt))
					.setVisibility(View.GONE);
			((View) findViewById(R.id.loading_view_progressBar))
					.setVisibility(View.VISIBLE);
			((View) findViewById(R.id.pulltorefresh_list_view_notdata_lt))
					.setVisibility(View.GONE);
		} 
	}

	/**
	 * 请求数据成功
	 */
	public void success() {
		endUpData();
		int count = mListView.getAdapter().getCount();
		// The child is captured now, so the delayed runnables compare against what was shown when
		// success() ran, not what is shown a second later.
		final int child = mvViewSwitcher.getDisplayedChild();
		if (mErrorCode == 0) {
			// With no error and the default threshold, 3 or more items switch back to the list; 2
			// or fewer leave the panel as it is.
			if (count > mCont) {
				mvViewSwitcher.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (child != 0)
							mvViewSwitcher.setDisplayedChild(0);
					}
				}, 1000);
			}
		} else if (mErrorCode == PulltorefreshListView.ERROR_NOTDATA) {
			// Error notices appear only when the list has no content; a list that already has
			// content keeps showing it.
			if (count <= mCont) {
				mvViewSwitcher.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (child != 1)
							mvViewSwitcher.setDisplayedChild(1);
						findViewById(R.id.pulltorefresh_list_view_notnetwork_lt)
								.setVisibility(View.GONE);
						findViewById(R.id.loading_view_progressBar)
								.setVisibility(View.GONE);
						findViewById(R.id.pulltorefresh_list_view_notdata_lt)
								.setVisibility(View.VISIBLE);
					}
				}, 1000);
			}
		} else if (mErrorCode == PulltorefreshListView.ERROR_NOTNETWORK) {
			if (count <= mCont) {
				mvViewSwitcher.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (child != 1)
							mvViewSwitcher.setDisplayedChild(1);
						findViewById(R.id.pulltorefresh_list_view_notdata_lt)
								.setVisibility(View.GONE);
						findViewById(R.id.loading_view_progressBar)
								.setVisibility(View.GONE);
						findViewById(R.id.pulltorefresh_list_view_notnetwork_lt)
								.setVisibility(View.VISIBLE);
					}
				}, 1000);
			}
		}
	}

	public XListView getListView() {
		return mListView;
	}

	public void setLoadType(int type) {
		mCurrLoadType = type;
	}

	public int getLoadType() {
		return mCurrLoadType;
	}

	public View getErrorView() {
		return pulltorefresh_list_view_error_rt;
	}

	public void endUpData() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		// Called from both start() and success(), so the refresh time is stamped at both points.
		mListView.setRefreshTime(DateFormat.format("yyyy-MM-dd kk:mm:ss",
				new Date()).toString());
	}

	public void setErrorCode(int ErrorCode) {
		this.mErrorCode = ErrorCode;
	}

	/**
	 * Changes the threshold used by both start() and success(); set it before start() so both
	 * compare against the same value.
	 */
	public void setCont(int cont) {
		this.mCont = cont;
	}

	private PulltorefreshListViewCallback mCallback;

	public void setPulltorefreshListViewCallback(PulltorefreshListViewCallback callback) {
		this.mCallback = callback;
	}

	public interface PulltorefreshListViewCallback {
		public void onLoadClick();
	}
}
