/*
 * Shows the paged list of approval items for the current operator and opens the detail screen when
 * a row is tapped. initListView rebuilds the adapter and listeners and starts a load. loadData
 * requests page mCurPage and, by the wrapper's load type, replaces the rows (1) or appends to them
 * (2). Refresh and load-more wait one second, then reset or advance mCurPage before loading, and a
 * failed load-more steps the page back. setRetainInstance keeps this instance across configuration
 * changes.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.github.snowdream.android.util.Log;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;

@SuppressLint("ValidFragment")
public class SpListFragment extends Fragment {
	
	public static final String TAG = "SpListFragment";

	private PulltorefreshListView mPulltorefreshListView;
	
	private XListView mListView;
	
	private SpListAdapter mAdapter;

	/**
	 * The root view is set in onCreateView, and initListView looks up views in it, so initListView
	 * can only run after onCreateView.
	 */
	private View view;

	private int mCurPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sp_list_frame, null);
		initListView();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each start rebuilds the adapter and listeners and loads again from page 1.
		mCurPage = 1;
		if (mPulltorefreshListView != null) {
			mPulltorefreshListView.setLoadType(1);
		}
		initListView();
	}

	private void initListView() {
		mPulltorefreshListView = (PulltorefreshListView) view.findViewById(R.id.approval_lv);
		mListView = mPulltorefreshListView.getListView();
		mListView.setPullLoadEnable(true);

		// A new adapter drops the rows shown before, so the list stays empty until the new load
		// returns.
		mAdapter = new SpListAdapter(getActivity(), 1);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is position minus 1; for example, the row reported at position
				// 1 reads item 0.
				SpListBaen.SpDocuments data = (SpListBaen.SpDocuments) mAdapter.getItem(position - 1);
				UIHelper.showSpDetailAc(getActivity(), data, 1);
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Page 1 with load type 1 makes a successful response replace all rows;
						// the run is posted 1000 ms after the pull.
						mCurPage = 1;
						mPulltorefreshListView.setLoadType(1);
						loadData();
					}
				};
				mListView.postDelayed(runnable, 1000);
			}

			@Override
			public void onLoadMore() {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// The page is advanced before the request, and onFailure or a non-1
						// response undoes it.
						mCurPage += 1;
						mPulltorefreshListView.setLoadType(2);
						loadData();
					}
				};
				mListView.postDelayed(runnable, 1000);
			}
		});
		mPulltorefreshListView.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
			@Override
			public void onLoadClick() {
				// The wrapper's retry action reloads page 1 without changing the load type.
				mCurPage = 1;
				loadData();
			}
		});
		loadData();
	}

	/**
	 * Resets to page 1 in replace mode and rebuilds the list, the same steps onStart takes.
	 */
	public void refreshData() {
		mCurPage = 1;
		if (mPulltorefreshListView != null) {
			mPulltorefreshListView.setLoadType(1);
		}
		initListView();
		loadData();
	}
	
	@SuppressWarnings("deprecation")
	private void loadData() {
		// Nothing is requested when no operator is set, so the wrapper gets no start or finish
		// call.
		if (AppContext.getInstance().czy != null) {
			String czy = AppContext.getInstance().czy.CZY01;
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

				public void onStart() {
					Log.d("zd", "onStart----------------");
					mPulltorefreshListView.start();
					super.onStart();
				};

				public void onSuccess(String response) {
					try {
						Log.d("zd", "onSuccess----------------");
						SpListBaen baen = new SpListBaen(response);
						if (1 == baen.type) {
							// Load-more is turned off once the current page equals totalPage; for
							// example, with totalPage 3, page 3 disables it and page 2 keeps it.
							if (baen.totalPage == mCurPage) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
							// Only load type 1 clears rows, so load-more appends to what is shown.
							if (mPulltorefreshListView.getLoadType() == 1) {
								mAdapter.clearAllItem();
							}
							if (baen.listData != null && baen.listData.size() > 0) {
								mAdapter.addItems(baen.listData);
							}
							// A totalPage of 0 sets error code 1, the same code used for non-1
							// responses; code 2 is used for failures and exceptions.
							if (0 == baen.totalPage) {
								mPulltorefreshListView.setErrorCode(1);
							}
						} else {
							// Undoes the page advance; for example, a load-more from page 2 to 3
							// that fails goes back to 2. Page 1 never drops below 1.
							if (mPulltorefreshListView.getLoadType() == 2 && mCurPage > 1) {
								mCurPage -= 1;
							}
							mPulltorefreshListView.setErrorCode(1);
						}
					} catch (Exception e) {
						mPulltorefreshListView.setErrorCode(2);
					}
				};

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					if (mPulltorefreshListView.getLoadType() == 2 && mCurPage > 1) {
						mCurPage -= 1;
					}
					mPulltorefreshListView.setErrorCode(2);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after both success and failure and ends the loading state.
					mPulltorefreshListView.success();
				};
			};
			HttpClient.queryApprovalInfo(handler, czy, mCurPage);
		}
	}
}
