/*
 * Shows a paged list of sales for the store, date range and sale type passed in the intent, with a
 * footer totalling quantity and money. The list view and adapter must exist before loadData, since
 * each response feeds the adapter and the footer. Pull-to-refresh clears the adapter and restarts
 * at page 1, load-more requests the next page, and a failed page request rolls the page counter
 * back. Portrait shows the action bar with a button that requests landscape, and back in landscape
 * returns to portrait.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnoro.utis.LogUtil;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;

/**
 * 零售销量查询详细页面 商品名称，单价，数量合计，金额合计 商品信息列表 查询时间 查询日期段
 */
public class SalesQueryDetailActivity extends BaseActivity {

	/**
	 * 销量查询返回列表
	 */
	private PulltorefreshListView mPulltorefreshListView;
	/**
	 * The inner list of the pull-to-refresh wrapper, used for paging callbacks and the totals
	 * footer.
	 */
	private XListView mListView;
	private SalesQueryDetailAdapter mAdapter;

	LinearLayout sales_query_detail_list_lt;
	TableLayout tableLayout;

	/**
	 * 加载当前的页
	 */
	private int mPage = 1;

	/**
	 * Query parameters read once from the intent in onCreate and sent with every page request.
	 */
	private String md01 = "";
	private String startDate = "";
	private String endDate = "";
	/**
	 * 销售类型 0上报，1退货
	 */
	private int type = 0;

	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_query_detail);

		md01 = this.getIntent().getStringExtra("md01");
		startDate = this.getIntent().getStringExtra("startDate");
		endDate = this.getIntent().getStringExtra("endDate");
		type = this.getIntent().getIntExtra("type", 0);

		initActionBar();
		initListView();
		// Must follow initListView and precede nothing that loads, as it only fills header text;
		// loadData last ensures the adapter is ready for the first page.
		findViews();
		loadData();
	}

	private void initActionBar() {
		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleName("零售销量查询");
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.i("info", "landscape");
			actionBar.setVisibility(View.GONE); // 隐藏标题bar
			findViewById(R.id.sales_query_detail_top_tab).setVisibility(
					View.GONE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LogUtil.i("info", "portrait");
			actionBar.setVisibility(View.VISIBLE);
			actionBar.setRightImgBtnVisibility(View.VISIBLE);
			actionBar.setRightImgBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only requests landscape; landscape mode then hides this bar and the top tab
					// through the branch above.
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			});
			findViewById(R.id.sales_query_detail_top_tab).setVisibility(
					View.VISIBLE);
		}
	}

	private void findViews() {

		TextView sales_query_detail_bm_tv = (TextView) findViewById(R.id.sales_query_detail_bm_tv);
		sales_query_detail_bm_tv.setText(AppContext.getInstance().user.BM02);
		TextView sales_query_detail_start_tv = (TextView) findViewById(R.id.sales_query_detail_start_tv);
		sales_query_detail_start_tv.setText(startDate);
		TextView sales_query_detail_end_tv = (TextView) findViewById(R.id.sales_query_detail_end_tv);
		sales_query_detail_end_tv.setText(endDate);
	}

	private void initListView() {
		mPulltorefreshListView = (PulltorefreshListView) findViewById(R.id.sales_query_detail_lv);
		mListView = mPulltorefreshListView.getListView();
		mListView.setPullLoadEnable(true);
		mAdapter = new SalesQueryDetailAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// After a one-second delay the adapter is emptied and paging restarts, so totals
				// are recomputed from page 1 only.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapter.clearAllItem();
						mPage = 1;
						loadData();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage++;
						loadData();
					}
				}, 1000);
			}
		});

		mPulltorefreshListView
				.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
					@Override
					public void onLoadClick() {
						mPage = 1;
						loadData();
					}
				});
	}

	/**
	 * Captures the page being requested so failure handling can tell whether mPage has moved on
	 * since the call.
	 */
	private void loadData() {
		final int page = mPage;
		HttpClient.querySalesList(
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mPulltorefreshListView.start();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						GoodSalesBaen baen = new GoodSalesBaen(
								SalesQueryDetailActivity.this, content);
						if (baen.type == 1) {
							mAdapter.addItems(baen.dataList);
							refreshFooter();
						} else {
							// Rolls back only if no newer request changed mPage and this was not
							// page 1; e.g. a failed page 3 leaves mPage at 2, so the next
							// load-more retries page 3.
							if (mPage == page && page > 1) mPage = page - 1;
							mPulltorefreshListView.setErrorCode(1);
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						super.onFailure(statusCode, error, content);
						if (mPage == page && page > 1) mPage = page - 1;
						mPulltorefreshListView.setErrorCode(2);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success and failure alike, ending the loading state in both
						// cases.
						mPulltorefreshListView.success();
					}
				}, md01, startDate, endDate, type, mPage);
	}

	/**
	 * 刷新底部信息
	 */
	private void refreshFooter() {
		// Inflated once and reused; removing before adding keeps exactly one footer after repeated
		// refreshes.
		if (footerView == null)
			footerView = LayoutInflater.from(this).inflate(
					R.layout.sales_query_detail_footer, null);

		mListView.removeFooterView(footerView);
		mListView.addFooterView(footerView);

		// Sums every loaded row, not just the latest page; rows with quantity 3, money 30 and
		// quantity 2, money 20 show 5 and 50.
		ArrayList<GoodSales> aList = mAdapter.getData();
		int quantity = 0;
		int money = 0;
		for (GoodSales goodSales : aList) {
			quantity += goodSales.QUANTITY;
			money += goodSales.MONEY;
		}

		((TextView) footerView.findViewById(R.id.sales_cont_tv))
				.setText(String.valueOf(quantity));
		((TextView) footerView.findViewById(R.id.sales_allmoney_tv))
				.setText(String.valueOf(money));
	}

	/** 系统硬件返回按钮事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back only while landscape was requested, switching to portrait instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
