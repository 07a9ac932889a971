/*
 * Dialog for picking one good from three lists: goods cached from earlier picks, hot goods paged
 * from the server, and server search results paged by keyword. Typing text switches to search mode
 * and hides the tabs; clearing it returns to the cached list. The radio group switches between
 * cached and hot, and mCurrentType decides both which adapter is shown and which branch a server
 * reply fills. Tapping a row passes its name and SPXX01 to the callback, saves it to the cache and
 * dismisses the dialog. loadData and the page and search-sequence fields coordinate paging and
 * discard outdated search replies.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.solnoro.utis.StringUtils;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.Iterator;

public class GoodSelectDialog extends Dialog {

	private int mPage = 1;
	/**
	 * Incremented on each non-empty keyword edit; each request captures the value so a search
	 * reply is applied only if no newer edit happened.
	 */
	private int mSearchSeq; // 搜索请求序号
	private EditText good_select_search_txt;
	private XListView mListView;
	private PulltorefreshListView mPListView;
	private RadioGroup good_tab_rGroup;
	private Context mContext;
	private AppContext mAppContext;
	private GoodSelectCoallBack mCoallBack;
	/**
	 * Starts at 0, matching none of the three type constants, until the tab listener or the text
	 * watcher sets it.
	 */
	private int mCurrentType;
	private GoodSelectAdapter mOthenAdapter; // 已选择
	private GoodSelectAdapter mHotAdapter; // 热销
	private GoodSelectAdapter mSearchAdapter; // 搜索获取
	private static final int GOOD_TYPE_OTHEN = 1; // 类型已选择
	private static final int GOOD_TYPE_HOT = 2; // 类型热销
	private static final int GOOD_TYPE_SEARCH = 3; // 搜索类型
	/**
	 * Never reassigned in this class, so the cache key and the spxx01 sent to the server always
	 * use the already-selected type.
	 */
	private int mGoodType = GOOD_TYPE_OTHEN; // 类型默认为已选择

	private String keywork = ""; // 查询关键词
	/**
	 * Search field sent to the server; null until the text first changes, then "" for an empty box
	 * or the typed keyword.
	 */
	private String spxx02; // 搜索items时使用的查询字段

	public interface GoodSelectCoallBack {
		void onGoodSelectItemClick(String spmc, int spid);
	}

	public GoodSelectDialog(Context context) {
		super(context);
		this.mContext = context;
		this.mAppContext = AppContext.getInstance();
	}

	public GoodSelectDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		this.mAppContext = AppContext.getInstance();
	}

	/**
	 * initListView must run before findViews, because the text and tab listeners set there use
	 * mListView and the three adapters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_select);
		initActionBar();
		initListView();
		findViews();
		loadData();
	}

	private void initActionBar() {
		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleName("选择商品");
		actionBar.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodSelectDialog.this.dismiss();
			}
		});
		actionBar.setRightBtnVisibility(View.GONE);
	}

	private void findViews() {
		good_select_search_txt = (EditText) findViewById(R.id.good_select_search_txt);
		good_select_search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keywork = good_select_search_txt.getText().toString();

				// An empty box leaves search mode, shows the tabs again and reloads the cached
				// list.
				if (StringUtils.isEmpty(keywork)) {
					spxx02 = "";
					mCurrentType = GOOD_TYPE_OTHEN;
					good_tab_rGroup.setVisibility(View.VISIBLE);
					readCacheGoodData();
				} else {
					// A new keyword restarts at page 1, bumps the sequence so older search replies
					// are ignored, and clears earlier results before loading.
					mPage = 1;
					mSearchSeq++;
					mCurrentType = GOOD_TYPE_SEARCH;
					good_tab_rGroup.setVisibility(View.GONE);
					mSearchAdapter.clearAllItem();
					mListView.setAdapter(mSearchAdapter);
					spxx02 = keywork;
					loadData();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		good_tab_rGroup = (RadioGroup) this.findViewById(R.id.good_tab_rGroup);
		good_tab_rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The cached tab shows search results instead when the box still holds a non-blank
				// keyword.
				switch (checkedId) {
				case R.id.othen_rbtn:
					keywork = good_select_search_txt.getText().toString().trim();
					if (!StringUtils.isEmpty(keywork)) {
						mCurrentType = GOOD_TYPE_SEARCH;
						mListView.setAdapter(mSearchAdapter);
						mListView.setPullLoadEnable(true);
						break;
					} else {
						mCurrentType = GOOD_TYPE_OTHEN;
						// The cache is read only when the cached list is empty, so a filled list
						// is shown as it is.
						if (mOthenAdapter.getCount() == 0) {
							readCacheGoodData();
						}
						mListView.setAdapter(mOthenAdapter);
						mListView.setPullLoadEnable(false);
					}
					break;
				case R.id.hot_rbtn:
					mCurrentType = GOOD_TYPE_HOT;
					// Hot goods load only when the list is empty, so switching tabs keeps the
					// pages already fetched.
					if (mHotAdapter.getCount() == 0) {
						mPage = 1;
						loadData();
					}
					mListView.setAdapter(mHotAdapter);
					mListView.setPullLoadEnable(true);
					break;
				default:
					break;
				}
			}
		});
		// Selects the cached tab at start.
		good_tab_rGroup.check(R.id.othen_rbtn);
	}

	private void initListView() {
		mPListView = (PulltorefreshListView) findViewById(R.id.good_select_lv);
		mListView = mPListView.getListView();
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mOthenAdapter = new GoodSelectAdapter(mContext, true); // 已选择
		mHotAdapter = new GoodSelectAdapter(mContext, true); // 热销
		mSearchAdapter = new GoodSelectAdapter(mContext, true); // 搜索获取
		mListView.setAdapter(mOthenAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position counts a leading row ahead of the adapter's items, so the adapter index
				// is one less: tapping position 3 selects item 2.
				int mPosition = position - 1;
				if (mCoallBack != null) {
					Good good = null;
					if (mCurrentType == GOOD_TYPE_OTHEN) {
						good = (Good) mOthenAdapter.getItem(mPosition);
						mOthenAdapter.setSelectItem(mPosition);
					} else if (mCurrentType == GOOD_TYPE_HOT) {
						good = (Good) mHotAdapter.getItem(mPosition);
						mHotAdapter.setSelectItem(mPosition);
					} else if (mCurrentType == GOOD_TYPE_SEARCH) {
						good = (Good) mSearchAdapter.getItem(mPosition);
						mSearchAdapter.setSelectItem(mPosition);
					}
					mCoallBack.onGoodSelectItemClick(good.SPXX02, good.SPXX01);
					// The tapped good is stored in the AppContext cache under mGoodType, which is
					// where readCacheGoodData reads from.
					mAppContext.saveCacheGoodData(good, mGoodType);
				}
				// The dialog closes 100 ms after any tap, whether or not a callback is set.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						GoodSelectDialog.this.dismiss();
					}
				}, 100);
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// After a 1000 ms delay the next page is requested; a failed reply rolls mPage
				// back in loadData.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage++;
						loadData();
					}
				}, 1000);
			}
		});
		// Retry from the list's error view restarts at page 1 and empties the paged list for the
		// current mode before reloading.
		mPListView.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
			@Override
			public void onLoadClick() {
				mPage = 1;
				if (mCurrentType == GOOD_TYPE_HOT) {
					mHotAdapter.clearAllItem();
				} else if (mCurrentType == GOOD_TYPE_SEARCH) {
					mSearchAdapter.clearAllItem();
				}
				loadData();
			}
		});

		loadData();

	}

	private static final int SPXX04 = 1;

	private void loadData() {
		// The sequence and page are captured now so the reply handlers can compare them with the
		// fields, which may change before the reply arrives.
		String spxx01 = mAppContext.getSpxx01(mGoodType);
		final int searchSeq = mSearchSeq;
		final int page = mPage;
		String spxx03 = mAppContext.user.FGS01;
		// Treats both a null FGS01 and the literal text "null" as empty.
		if (spxx03 == null || spxx03.equals("null")) {
			spxx03 = "";
		}
		HttpClient.queryTopSpxxList(new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mPListView.start();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				GoodSelectBaen baen = new GoodSelectBaen((Activity) mContext, content);
				if (baen.type == 1) {
					// 已选择
					if (mCurrentType == GOOD_TYPE_OTHEN) {
						// In cached mode the server list is not used: the cache is reloaded and
						// load-more is turned off.
						readCacheGoodData();
						mListView.setPullLoadEnable(false);
					}
					// 热销
					else if (mCurrentType == GOOD_TYPE_HOT) {
						// A page with fewer than 10 goods is taken as the last page: 7 goods turns
						// load-more off, 10 keeps it on.
						if (baen.goodlList.size() < 10) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						mHotAdapter.addItems(baen.goodlList);
					}
					// 搜索获取
					else if (mCurrentType == GOOD_TYPE_SEARCH && searchSeq == mSearchSeq) {
						if (baen.goodlList.size() < 10) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						mSearchAdapter.addItems(baen.goodlList);
					}
				} else {
					// Rolls the page back only if no later request moved it and this was not page
					// 1: a failed page 3 sets mPage to 2, so the next load-more asks for 3 again.
					if (mPage == page && page > 1) mPage = page - 1;
					// A reply whose type is not 1 sets error code 1, while a transport failure
					// below sets 2.
					mPListView.setErrorCode(1);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
				if (mPage == page && page > 1) mPage = page - 1;
				mPListView.setErrorCode(2);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the list's loading state is always ended.
				mPListView.success();
			}
		}, spxx01, spxx02, spxx03, mPage, SPXX04, false);
	}

	/**
	 * 读取本地缓存
	 */
	private void readCacheGoodData() {
		// Clears isSelect on every cached good, replaces the cached list's content and makes it
		// the shown adapter; a missing cache gives an empty list.
		mPListView.start();
		ArrayList<Good> datas = mAppContext.getCacheGoodData(mGoodType);
		if (datas == null) {
			datas = new ArrayList<Good>();
		}
		Iterator<Good> it = datas.iterator();
		while (it.hasNext()) {
			Good good = it.next();
			good.isSelect = false;
		}
		mOthenAdapter.clearAllItem();
		mOthenAdapter.addItems(datas);
		mListView.setAdapter(mOthenAdapter);
		mPListView.success();
	}

	public void setGoodSelectCoallBack(GoodSelectCoallBack coallBack) {
		this.mCoallBack = coallBack;
	}

}
