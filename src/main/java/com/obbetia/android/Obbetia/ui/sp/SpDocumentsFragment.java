/*
 * Lists approval documents page by page from HttpClient.queryMyApprovalList, filtered by a
 * document key text and a status radio group. A filter bar (sp_tab) follows the list's scroll so
 * it can slide away and come back. The fragment is retained, so onCreateView resets the paging and
 * quick-return flags, and onStart then finds views and builds the list, which triggers the first
 * load. Refresh, pull-to-refresh, the query button and the error-view tap all restart at page 1,
 * while load-more advances the page. Each successful response reruns updateQuickReturn, which
 * attaches its layout and scroll listeners only once per created view.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;

@SuppressLint("ValidFragment")
public class SpDocumentsFragment extends Fragment {
	private XListView mListView;
	private PulltorefreshListView mPulltorefreshListView;
	private SpListAdapter mAdapter;
	private int mPage = 1;
	private RadioGroup sp_documents_status_rgoup;
	public static final String TAG = "SpDocumentsFragment";

	private Button sp_documents_query_btn;
	private EditText sp_documents_dockey_txt;
	private TableLayout sp_tab;
	private LinearLayout sp_documents_lt;
	private View mHeader;
	/**
	 * Quick-return states: the bar follows the list (ONSCREEN), it has scrolled fully above
	 * (OFFSCREEN), or it is sliding back in after an upward scroll (RETURNING).
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private int mState = STATE_ONSCREEN;
	private int mScrollY;
	/**
	 * Lowest rawY seen while the bar is off screen; the returning slide is measured from this
	 * value.
	 */
	private int mMinRawY = 0;
	/**
	 * Total list content height, used to cap the scroll offset in onScroll.
	 */
	private int mCachedVerticalScrollRange;
	private int mQuickReturnHeight;
	private int spDocumentsHeight;
	/**
	 * Spacer inside the list header, sized to the bar's height so the first rows start below the
	 * overlaid bar; its top is the position the bar tracks.
	 */
	private View mPlaceHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields survive activity recreation; onCreateView clears the list field so onStart wires
		// the new views.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sp_documents_fragment, null);
		mHeader = inflater.inflate(R.layout.headertest, null); // 把头view转化为一个View对象
		mPulltorefreshListView = null;
		mPage = 1;
		// Resetting these flags makes updateQuickReturn attach listeners to the new list and
		// remeasure the bar for this view.
		listenersAdded = false;
		layoutPending = true;
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Views and listeners are built once per created view; later onStart calls reuse them.
		if (mPulltorefreshListView == null) {
			findViews();
			initListView();
		}

	}

	/**
	 * Does nothing until onStart has built the list. Load type 1 makes onSuccess replace the
	 * adapter's items instead of appending.
	 */
	public void refreshData() {
		mPage = 1;
		if (mPulltorefreshListView != null) {
			mPulltorefreshListView.setLoadType(1);
			loadData();
		}
	}

	private void findViews() {
		mPlaceHolder = mHeader.findViewById(R.id.placeholder);
		sp_tab = (TableLayout) getView().findViewById(R.id.sp_tab);
		sp_documents_dockey_txt = (EditText) getView().findViewById(
				R.id.sp_documents_dockey_txt);
		sp_documents_status_rgoup = (RadioGroup) getView().findViewById(
				R.id.sp_documents_status_rgoup);
		sp_documents_query_btn = (Button) getView().findViewById(
				R.id.sp_documents_query_btn);

		// Empties the adapter at once, before the response arrives, then loads page 1 with the
		// current filters; the load type from the previous load is left as it was.
		sp_documents_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPage = 1;
				mAdapter.clearAllItem();
				loadData();
			}
		});

		sp_documents_lt = (LinearLayout) getView().findViewById(
				R.id.sp_documents_lt);

	}

	private void initListView() {
		mPulltorefreshListView = (PulltorefreshListView) getView()
				.findViewById(R.id.sp_documents_lv);

		mPulltorefreshListView.setCont(3);
		mListView = mPulltorefreshListView.getListView();
		mListView.addHeaderView(mHeader);
		mListView.setPullLoadEnable(true);
		mAdapter = new SpListAdapter(getActivity(), 2);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below 2 are header rows and are ignored; position 2 maps to adapter
				// item 0.
				if ((position - 2) >= 0) {
					SpListBaen.SpDocuments obj = (SpListBaen.SpDocuments) mAdapter
							.getItem(position - 2);
					UIHelper.showSpDetailAc(getActivity(), obj, 2);
				}
			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh waits 1000 ms, then reloads page 1 with load type 1, so the
				// result replaces the list.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage = 1;
						mPulltorefreshListView.setLoadType(1);
						loadData();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// Load-more waits 1000 ms, then requests the next page with load type 2, so
				// onSuccess appends the result.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage += 1;
						mPulltorefreshListView.setLoadType(2);
						loadData();
					}
				}, 1000);
			}
		});

		// Tapping the error or empty view retries from page 1 with load type 1.
		mPulltorefreshListView
				.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {

					@Override
					public void onLoadClick() {
						mPage = 1;
						mPulltorefreshListView.setLoadType(1);
						loadData();

					}
				});

		// The first page is requested as soon as the list is wired.
		loadData();
	}

	private void loadData() {
		// The page is captured here so rollbackPage can tell whether another load changed mPage
		// while this request was in flight.
		final int requestedPage = mPage;
		String czy01 = AppContext.getInstance().czy.CZY01;
		String dockey = sp_documents_dockey_txt.getText().toString().trim();
		int checkedId = sp_documents_status_rgoup.getCheckedRadioButtonId();
		// Status is 1 when sp_c_rbtn is checked and 0 otherwise. With status 1 the adapter's
		// status flag is false and the status column header is hidden.
		int status = 0;
		if (checkedId == R.id.sp_c_rbtn) {
			status = 1;
			mAdapter.setStatus(false);
			getView().findViewById(R.id.sp_status_tab_tv).setVisibility(View.GONE);
		}else{
			mAdapter.setStatus(true);
			getView().findViewById(R.id.sp_status_tab_tv).setVisibility(View.VISIBLE);
		}

		HttpClient.queryMyApprovalList(
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						mPulltorefreshListView.start();
						super.onStart();
					}

					@Override
					public void onSuccess(String jsonStr) {
						SpListBaen baen = new SpListBaen(jsonStr);
						if (baen.type == 1) {
							// Compares against the current mPage. For example, with totalPage 3
							// and mPage 3, load-more is disabled. An empty result (totalPage 0) on
							// page 1 leaves load-more enabled.
							if (baen.totalPage == mPage) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}

							// Type 1 replaces the list with this page; any other load type appends
							// to it.
							if (mPulltorefreshListView.getLoadType() == 1) {
								mAdapter.clearAllItem();
							}

							mAdapter.addItems(baen.listData);

							if (baen.totalPage == 0) {
								mPulltorefreshListView.setErrorCode(1);
							}
						} else {
							// A response whose type is not 1 undoes the page step and shows error
							// code 1, as an empty result does.
							rollbackPage(requestedPage);
							mPulltorefreshListView.setErrorCode(1);
						}

						// Run after every successful response because the list height has changed;
						// the first call also installs the listeners.
						updateQuickReturn();
					}




					@Deprecated
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On network failure the page step is undone and error code 2 is shown.
						rollbackPage(requestedPage);
						mPulltorefreshListView.setErrorCode(2);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after either success or failure, so the loading indicator
						// is always ended here.
						mPulltorefreshListView.success();
					}

				}, czy01, mPage, dockey, status);
	}

	/**
	 * Steps back only when mPage still equals the failed page and that page is above 1. For
	 * example, a failed load-more from 2 to 3 sets mPage back to 2, while a failed page-1 load
	 * leaves it at 1.
	 */
	private void rollbackPage(int requestedPage) {
		if (mPage == requestedPage && requestedPage > 1) {
			mPage = requestedPage - 1;
		}
	}

	/**
	 * listenersAdded makes updateQuickReturn() register its listeners once; layoutPending makes the
	 * layout measurement run once.
	 */
	boolean listenersAdded = false;
	boolean layoutPending = true;

	/**
	 * Refreshes the cached scroll range on every call; the listeners below are attached only on
	 * the first call.
	 */
	private void updateQuickReturn() {
		mListView.computeScrollY();
		mCachedVerticalScrollRange = mListView.getListHeight();
		if (!listenersAdded) {
			listenersAdded = true;
			mListView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Measures once, after layout gives real sizes. The placeholder gets
							// the bar's height, and trans = list-area height minus bar height; for
							// example, 400 − 120 = 280.
							if (layoutPending) {
								layoutPending = false;
								mQuickReturnHeight = sp_tab.getHeight();
								spDocumentsHeight = sp_documents_lt.getHeight();
								trans = spDocumentsHeight - mQuickReturnHeight;
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										mQuickReturnHeight);
								lp.height = mQuickReturnHeight;
								mPlaceHolder.setLayoutParams(lp);

								mListView.computeScrollY();
								mCachedVerticalScrollRange = mListView
										.getListHeight();
							}
						}
					});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@SuppressLint("NewApi")
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mScrollY = 0;
					int translationY = 0;
					int p = 0;

					if (mListView.scrollYIsComputed()) {
						mScrollY = mListView.getComputedScrollY();
					}

					// rawY is the placeholder's top minus the scroll, with the scroll capped at
					// range minus visible height. For example, range 2000, height 800, scroll 1500
					// and top 0 give −min(1200, 1500) = −1200.
					int rawY = mPlaceHolder.getTop()
							- Math.min(mCachedVerticalScrollRange
									- mListView.getHeight(), mScrollY);

					switch (mState) {
					// While off screen, the minimum rawY is tracked; any rise in rawY switches to
					// RETURNING.
					case STATE_OFFSCREEN:
						if (rawY <= mMinRawY) {
							mMinRawY = rawY;
						} else {
							mState = STATE_RETURNING;
						}
						translationY = rawY;
						break;
					case STATE_ONSCREEN:
						// The bar moves with the content until it has scrolled a full bar height
						// above the top, then it is treated as off screen.
						if (rawY < -mQuickReturnHeight) {
							mState = STATE_OFFSCREEN;
							mMinRawY = rawY;
						}
						translationY = rawY;
						break;
					case STATE_RETURNING:
						// The bar starts fully hidden (−height) and slides in by the distance
						// scrolled back up. For example, height 120, mMinRawY −1000 and rawY −950
						// give −70. At 0 the bar is fully shown, and mMinRawY shifts so that
						// further upward scrolling keeps it pinned.
						translationY = (rawY - mMinRawY) - mQuickReturnHeight;
						if (translationY > 0) {
							translationY = 0;
							mMinRawY = rawY - mQuickReturnHeight;
						}
						// Once the spacer itself is back in view, the bar follows the content
						// again. Once the bar is hidden again, it returns to OFFSCREEN.
						if (rawY > 0) {
							mState = STATE_ONSCREEN;
							translationY = rawY;
						}
						if (translationY < -mQuickReturnHeight) {
							mState = STATE_OFFSCREEN;
							mMinRawY = rawY;
						}
						break;
					}

					p = mListView.getFirstVisiblePosition();
					// The translation is applied only while the first visible position is 1, with
					// trans as its lower bound. At other positions the bar keeps its last
					// translation.
					if (p == 1) {
						if (translationY <= trans) {
							translationY = trans;
						}
						// setTranslationY exists only from API 11, so older devices get a
						// zero-duration, fill-after TranslateAnimation instead; this branch also
						// covers API 11 itself.
						if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
							anim = new TranslateAnimation(0, 0, translationY,
									translationY);
							anim.setFillAfter(true);
							anim.setDuration(0);
							sp_tab.startAnimation(anim);
						} else {
							sp_tab.setTranslationY(translationY);
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {

				}

			});
		}
	}

	/**
	 * Recreated on each qualifying scroll on the older API path.
	 */
	private TranslateAnimation anim;
	/**
	 * Lower bound for the bar's translation, set once in the layout listener.
	 */
	int trans = 0;
}
