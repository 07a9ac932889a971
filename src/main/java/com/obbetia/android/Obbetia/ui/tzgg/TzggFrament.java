/*
 * Shows a paged list whose rows come from HttpClient.queryAnnouncementList, inside a
 * pull-to-refresh list. Setup runs from onStart, then loadData requests page mPage for the current
 * user's CZY01. A response of type 1 adds its tags and rows to the adapter, and any other result
 * rolls the page back and shows an error code. Pull to refresh swaps in a new adapter and starts
 * again at page 1, while load more moves on to the next page.
 */
package com.obbetia.android.Obbetia.ui.tzgg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

public class TzggFrament extends Fragment {
	private static final String TAG = "TzggFrament";
	private PulltorefreshListView mPulltorefreshListView;
	private XListView mListView;
	private TzggAdapter mAdapter;
	private int mPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tzgg_fragment, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Setup runs only when there is no adapter or it is empty, so a fragment that still shows
		// rows keeps them rather than reloading page 1.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			initActionBar();
			initListView();
		}
	}

	private void initActionBar() {
		CustomActionBar actionBar = (CustomActionBar) getActivity()
				.findViewById(R.id.action_bar);
		actionBar.setTitleName("公告列表");
		actionBar.setInitListener(true);
		actionBar.setRightBtnVisibility(View.GONE);
	}

	private void initListView() {
		mPulltorefreshListView = (PulltorefreshListView) getView().findViewById(
				R.id.tzgg_lv);
		mListView = mPulltorefreshListView.getListView();
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(true);
		mListView.setSelector(R.color.transparent);

		mAdapter = new TzggAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter indexes, so position 1 maps to adapter
				// item 0.
				TzggBaen.Tzgg itemData = (TzggBaen.Tzgg) mAdapter.getItem(position - 1);
				// Rows with itemType 2 open nothing; other rows pass their xxbh to the detail
				// screen and are marked as selected.
				if (itemData.itemType != 2) {
					Bundle bundle = new Bundle();
					bundle.putInt("xxbh", itemData.xxbh);
					UIHelper.showTzggDetailAc(getActivity(), bundle);
					mAdapter.setSelectItem(position - 1);
				}
			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						// A new adapter, not a cleared one, drops the old rows and the old
						// tagList, so page 1 fills an empty adapter.
						mAdapter = new TzggAdapter(getActivity());
						mListView.setAdapter(mAdapter);
						loadData();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page moves on before the request; if that request fails, the
						// response handler moves it back.
						mPage++;
						loadData();
					}
				}, 1000);
			}
		});

		loadData();
	}

	private void loadData() {
		String czy01 = AppContext.getInstance().czy.CZY01;
		// page keeps the number this request asked for, so a failure only rolls back if mPage
		// still matches it; e.g. a failed page 3 sets mPage to 2, and page 1 is never lowered.
		final int page = mPage;
		HttpClient.queryAnnouncementList(new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mPulltorefreshListView.start();
			}

			@Override
			public void onSuccess(String jsonStr) {
				// The adapter's current tagList goes to the parser along with the new JSON.
				TzggBaen baen = new TzggBaen(jsonStr, mAdapter.tagList);
				if (baen.type == 1) {
					mAdapter.addTags(baen.tagList);
					mAdapter.addItems(baen.listData);
				} else {
					// A parsed type other than 1 shows error code 1, while a transport failure
					// below shows error code 2.
					if (mPage == page && page > 1) mPage = page - 1;
					mPulltorefreshListView
							.setErrorCode(1);
				}
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (mPage == page && page > 1) mPage = page - 1;
				mPulltorefreshListView
						.setErrorCode(2);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the list's loading state always
				// ends.
				mPulltorefreshListView.success();
			}
		}, czy01, mPage);
	}
}
