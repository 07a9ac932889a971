/*
 * Lets the user pick goods for the bill held in the AppContext attribute "FxBillData", choosing a
 * sales category and then goods from one of three list modes: cached goods, a paged server list or
 * a keyword search. Category radio buttons are built from a server list, and their ids are the
 * category ids used in every query and cache lookup. Picked goods live in mSelectList, which is
 * copied into the bill bean on each change and capped at eight. onStart wires views and listeners
 * only once, and onResume reloads the selection from the bill bean.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.snowdream.android.util.Log;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.obbetia.android.Obbetia.ui.khjxc.GoodSelectAdapter;
import com.obbetia.android.Obbetia.ui.khjxc.GoodSelectBaen;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FxSecondFragment extends Fragment implements View.OnClickListener {

	/**
	 * These values serve two roles: as list modes in mCurrentType and, for the first two, as
	 * category codes in mCurrentGoodType, which starts at 1 and later takes the server's category
	 * ids.
	 */
	private static final int GOOD_TYPE_OTHEN = 1;
	private static final int GOOD_TYPE_HOT = 2;
	private static final int GOOD_TYPE_SEARCH = 3;// 搜索

	private Context mContext;
	private EditText good_select_search_txt;
	private RadioGroup good_tab_rGroup;
	private RadioGroup goods_type_gp;
	private RadioButton rBtn;
	private TextView selected_goods_type_num;
	private FxSescondStepSelectGoodView mSelectGoodView;
	private XListView mListView;
	private PulltorefreshListView mPListView;
	private GoodSelectAdapter mOthenAdapter;
	private GoodSelectAdapter mHotAdapter;
	private GoodSelectAdapter mSearchAdapter;
	private ArrayList<Good> mSelectList;
	private AppContext mAppContext;
	/**
	 * Holds the active list mode and decides which adapter item clicks and query results go to;
	 * mCurrentGoodType holds the category instead.
	 */
	private int mCurrentType;

	private int mPage = 1;
	private String keywork = "";
	private int mCurrentGoodType = GOOD_TYPE_OTHEN;
	/**
	 * Incremented on every search keystroke; loadData captures it so that results from an older
	 * keyword are dropped once a newer search has started.
	 */
	private int mSearchSeq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mAppContext = AppContext.getInstance();
		mSelectList = new ArrayList<Good>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fx_sescond_step_frame, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Setup runs only while mPListView is unset, so returning to this fragment does not add
		// listeners or category buttons twice; initListView must run first because it creates the
		// adapters the other listeners use.
		if (mPListView == null) {
			initListView();
			findViews();
			initTopSpxxList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Rebuilds the screen from the bill bean and does nothing if there is none.
	 */
	private void initData() {
		FxBillBean billBaen = (FxBillBean) mAppContext.getAttribute(
				"FxBillData", null);
		if (billBaen != null) {
			billBaen.getBillType();
			mSelectList = (ArrayList<Good>) billBaen.getGoodList();
			if (mSelectList == null || mSelectList.size() == 0) {
				mSelectList = new ArrayList<Good>();
				mHotAdapter = new GoodSelectAdapter(mContext, false);
				selected_goods_type_num.setText("0");
			}

			// Clearing the text fires the text watcher, which checks the common tab.
			good_select_search_txt.setText("");
			// RadioGroup.check does not notify the listener when the id is already checked, so the
			// cached list is read directly in that case; otherwise checking the tab makes the
			// listener read it.
			if (good_tab_rGroup.getCheckedRadioButtonId() == R.id.common_btn) {
				readCacheGoodData();
			} else {
				good_tab_rGroup.check(R.id.common_btn);
			}
		}
	}

	private void initTopSpxxList() {
		CustomResponseHandler listener = new CustomResponseHandler(
				getActivity(), false) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Deprecated
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject obj = new JSONObject(content);
					// Only a response with type 1 adds buttons; any other type leaves the category
					// group empty.
					if (obj.getInt("type") == 1) {
						JSONArray array = obj.getJSONArray("list");
						ArrayList<GoodTypeBean> arrayList = new ArrayList<GoodTypeBean>();
						for (int i = 0; i < array.length(); i++) {
							GoodTypeBean bean = new GoodTypeBean();
							JSONObject jObject = array.getJSONObject(i);
							bean.id = Integer.parseInt(jObject.getString("id"));
							bean.name = jObject.getString("name");
							arrayList.add(bean);
						}

						// 按id排序，使RadioButton按id大小顺序显示
						Collections.sort(arrayList, new SortById());

						for (GoodTypeBean temp : arrayList) {
							LogUtil.d("zd", temp.id + " : " + temp.name);
							rBtn = new RadioButton(mContext);
							 rBtn.setButtonDrawable(R.drawable.checkbox_seletor);
							rBtn.setTextColor(Color.BLACK);
							rBtn.setText(temp.name);
							// The button's view id is the category id, which onClick later passes
							// to swGoodType; for example, categories with ids 2 and 1 are sorted
							// to 1, 2, and the button with id 1 is checked while mCurrentGoodType
							// is 1.
							rBtn.setId(temp.id);
							rBtn.setOnClickListener(FxSecondFragment.this);
							goods_type_gp.addView(rBtn);
						}
						for (int i = 0; i < goods_type_gp.getChildCount(); i++) {
							RadioButton check = (RadioButton) goods_type_gp.getChildAt(i);
								if(mCurrentGoodType == check.getId())
							goods_type_gp.check(mCurrentGoodType);

						}



					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Deprecated
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		};
		HttpClient.queryTopSpxxList(listener);
	}

	// 过滤掉SPXX01重复的商品
	private synchronized ArrayList<Good> filterSpxx(ArrayList<Good> mSelectList) {
		// TreeSet orders and deduplicates by Good's own comparison, so the returned list follows
		// that order rather than the input order, and Good must be comparable for add to succeed.
		Set<Good> dataList = new TreeSet<>();
		Good twoGood;
		boolean bool;

		for (int i = 0; i < mSelectList.size(); i++) {
			Good oneGood = mSelectList.get(i);
			Log.i("wm",oneGood.SPXX02);
			bool = true;
			if (dataList.size() == 0) {
				dataList.add(oneGood);
				continue;
			}
			Iterator<Good> iterator = dataList.iterator();
			while (iterator.hasNext()) {
				twoGood = iterator.next();
				// The first good seen for each SPXX01 is kept and later ones are skipped; for
				// example, goods with SPXX01 values 5, 7, 5 give two goods.
				if (oneGood.SPXX01 == twoGood.SPXX01) {
					bool = false;
					break;
				}
			}
			if (bool) {
				dataList.add(oneGood);
			}
		}
		ArrayList<Good> goodList = new ArrayList<Good>();
		Iterator<Good> iterator = dataList.iterator();
		while (iterator.hasNext()) {
			goodList.add(iterator.next());
		}
		return goodList;
	}

	private void findViews() {
		selected_goods_type_num = (TextView) getView().findViewById(
				R.id.selected_goods_type_num);
		good_select_search_txt = (EditText) getView().findViewById(
				R.id.good_select_search_txt);
		good_select_search_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				keywork = good_select_search_txt.getText().toString();
				// An empty box returns to the common tab, while any text starts a new search at
				// page one with the selected goods shown first and results appended below.
				if (StringUtils.isEmpty(keywork)) {
					good_tab_rGroup.check(R.id.common_btn);
				} else {
					mPage = 1;
					// Passing -1 clears the tab selection; unchecking the old tab first reports
					// that tab to the listener, so search mode is set afterwards.
					good_tab_rGroup.check(-1);
					mCurrentType = GOOD_TYPE_SEARCH;
					mSearchSeq++;
					mSearchAdapter.clearAllItem();
					mSearchAdapter.addItems(mSelectList);
					mListView.setAdapter(mSearchAdapter);
					loadData(keywork);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		good_tab_rGroup = (RadioGroup) getView().findViewById(
				R.id.good_tab_rGroup);
		good_tab_rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.common_btn:
						keywork = good_select_search_txt.getText().toString()
								.trim();
						// With text still in the box the common tab keeps showing search results
						// and allows loading more; without text it shows cached goods and turns
						// loading more off, since the cache has no further pages.
						if (!StringUtils.isEmpty(keywork)) {
							mCurrentType = GOOD_TYPE_SEARCH;
							mListView.setAdapter(mSearchAdapter);
							mListView.setPullLoadEnable(true);
							break;
						} else {
							mCurrentType = GOOD_TYPE_OTHEN;
							readCacheGoodData();
							mListView.setPullLoadEnable(false);
						}
						break;
					case R.id.hot_btn:
						mCurrentType = GOOD_TYPE_HOT;
						// The hot list is fetched only when its adapter is empty, so switching
						// tabs back and forth reuses the loaded pages.
						if (mHotAdapter.getCount() == 0) {
							mPage = 1;
							loadData("");
						}
						mListView.setAdapter(mHotAdapter);
						// Marks the already chosen goods in the hot list.
						mHotAdapter.setSelectItem(mSelectList);
						mListView.setPullLoadEnable(true);
						break;
					default:
						break;
				}
			}
		});
		goods_type_gp = (RadioGroup) getView().findViewById(R.id.goods_type_gp);

		mSelectGoodView = (FxSescondStepSelectGoodView) getView().findViewById(
				R.id.fx_sescond_step_selectgoods_vw);
		mSelectGoodView
				.setFxSescondStepSelectGoodViewCallback(new FxSescondStepSelectGoodView.FxSescondStepSelectGoodViewCallback() {

					@Override
					public void onOk() {
						mSelectGoodView.setVisibility(View.GONE);
						CustomActionBar mTitleBar = ((ModuleMainActivity) getActivity())
								.getmTitleBar();
						mTitleBar.performRightBtnClick();
					}

					@Override
					public void onClickGood(Good good) {
						addSelectGood(good);
					}

					@Override
					public void onAddGood() {
						mSelectGoodView.setVisibility(View.GONE);
					}
				});

	}

	private void initListView() {
		mPListView = (PulltorefreshListView) getView().findViewById(
				R.id.fx_used_goods_listView);
		mListView = mPListView.getListView();
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);

		mOthenAdapter = new GoodSelectAdapter(mContext, false);
		mHotAdapter = new GoodSelectAdapter(mContext, false);
		mSearchAdapter = new GoodSelectAdapter(mContext, false);
		mListView.setAdapter(mOthenAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				Good good = null;
				if (mCurrentType == GOOD_TYPE_OTHEN) {
					// The list view's position runs one ahead of the adapter index, hence position
					// - 1 in every branch.
					good = (Good) mOthenAdapter.getItem(position -1);
					// A ninth good is refused: with eight selected, size 8 > 7 shows the dialog,
					// while with seven the click goes through and makes eight; an already selected
					// good can always be clicked to drop it.
					if (!good.isSelect
							&& mSelectList.size() > 7) {
						showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
						return;
					}
					mOthenAdapter.setSelectItem(position-1);
				} else if (mCurrentType == GOOD_TYPE_HOT) {
					good = (Good) mHotAdapter.getItem(position -1);
					if (!good.isSelect
							&& mSelectList.size() > 7) {
						showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
						return;
					}
					mHotAdapter.setSelectItem(position-1);
				} else if (mCurrentType == GOOD_TYPE_SEARCH) {
					good = (Good) mSearchAdapter.getItem(position-1);
					if (!good.isSelect
							&& mSelectList.size() > 7) {
						showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
						return;
					}
					mSearchAdapter.setSelectItem(position-1);
				}

				// addSelectGood reads good.isSelect after the adapter call, so it depends on
				// setSelectItem having updated that flag.
				addSelectGood(good);

				// Each clicked good is stored in the cache for the current category, which
				// readCacheGoodData later shows on the common tab.
				mAppContext.saveCacheGoodData(good, mCurrentGoodType);

			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Loading more waits one second, moves to the next page and queries with the
				// keyword in search mode, without one otherwise.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage++;
						loadData(mCurrentType == GOOD_TYPE_SEARCH ? keywork : "");
					}
				}, 1000);
			}
		});

		mPListView
				.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
					@Override
					public void onLoadClick() {
						// Retrying from the error view restarts at page one with the current
						// keyword.
						mPage = 1;
						loadData(keywork);
					}
				});

		// An initial request is sent as soon as the list is wired, before findViews has run.
		loadData("");
	}

	/**
	 * Adds a selected good, or removes entries whose SPXX01 matches a deselected one, then updates
	 * the counter and the bill bean; it expects the FxBillData attribute to be present.
	 */
	private void addSelectGood(Good good) {
		if (good.isSelect) {
			mSelectList.add(good);
		} else {
			for (int i = 0; i < mSelectList.size(); i++) {
				if (good.SPXX01 == mSelectList.get(i).SPXX01) {
					mSelectList.remove(i);
				}
			}
		}

		selected_goods_type_num.setText(String.valueOf(mSelectList.size()));

		FxBillBean billBaen = (FxBillBean) mAppContext.getAttribute(
				"FxBillData", null);
		billBaen.setGoodList(mSelectList);
		mAppContext.setAttribute("FxBillData", billBaen);
	}

	private void loadData(String spxx02) {
		String spxx01 = mAppContext.getSpxx01(mCurrentGoodType);
		String fgs01 = mAppContext.czy.BM01;
		// Sequence and page are captured when the request is made, so the callbacks can tell
		// whether a newer search or page request has started meanwhile.
		final int seq = mSearchSeq;
		final int page = mPage;
		HttpClient.queryTopSpxxList(new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mPListView.start();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				GoodSelectBaen baen = new GoodSelectBaen((Activity) mContext,
						content);
				if (baen.type == 1) {
					if (mCurrentType == GOOD_TYPE_OTHEN) {
						readCacheGoodData();
						mListView.setPullLoadEnable(false);
					} else if (mCurrentType == GOOD_TYPE_HOT) {
						// A page with fewer than ten goods is taken as the last one; for example,
						// seven results turn loading more off, and ten leave it on.
						if (baen.goodlList.size() < 10) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						mHotAdapter.addItems(baen.goodlList);
					} else if (mCurrentType == GOOD_TYPE_SEARCH && seq == mSearchSeq) {
						if (baen.goodlList.size() < 10) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						mSearchAdapter.addItems(baen.goodlList);
					}
				} else {
					mPListView.setErrorCode(1);
					// A failed page is rolled back: if loading page 3 fails while mPage is still
					// 3, mPage returns to 2 so the next load more asks for page 3 again, while
					// page 1 is never rolled back.
					if (mPage == page && page > 1) mPage = page - 1;
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
								  String content) {
				super.onFailure(statusCode, error, content);
				mPListView.setErrorCode(2);
				if (mPage == page && page > 1) mPage = page - 1;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mPListView.success();
			}

		}, spxx01, spxx02, fgs01, mPage, mCurrentGoodType, true);
	}

	/**
	 * Builds the common list from the category's cache with selected goods first; for example,
	 * cache [A, B, C] with B selected gives [B marked, A, C].
	 */
	private void readCacheGoodData() {
		mPListView.start();
		ArrayList<Good> list = mAppContext
				.getCacheGoodData(mCurrentGoodType);
		if (list == null) {
			list = new ArrayList<Good>();
		}

		System.out.println("特价单缓存数量：" + list.size());
		System.out.println("mSelectList数量：" + mSelectList.size());
		for (int i = 0, len = list.size(); i < len; i++) {
			Good good = list.get(i);
			for (int j = 0; j < mSelectList.size(); j++) {
				if (mSelectList.get(j).SPXX01 == good.SPXX01) {
					// Removing in place shifts the later goods down, so i and len are stepped back
					// to check the good that moved into slot i.
					list.remove(i);
					i--;
					len--;
					break;
				}
			}
		}

		ArrayList<Good> temp = new ArrayList<Good>();
		for (Good good : mSelectList) {
			good.isSelect = true;
			temp.add(good);
		}
		for (Good good : list) {
			good.isSelect = false;
			temp.add(good);
		}

		mOthenAdapter.clearAllItem();
		mOthenAdapter.addItems(temp);
		mListView.setAdapter(mOthenAdapter);

		if (temp.size() == 0) {
			// An empty result sets error code 1 before success() so the list shows its empty
			// state.
			mPListView.setErrorCode(1);
		}
		mPListView.success();
	}

	/**
	 * Switching category clears the selection and both cached and hot lists, because goods of the
	 * old category no longer apply; the counter resets to zero.
	 */
	private void swGoodType(int type) {
		mSelectList.clear();
		mHotAdapter.clearAllItem();
		mHotAdapter.notifyDataSetChanged();
		mOthenAdapter.clearAllItem();
		mOthenAdapter.notifyDataSetChanged();
		mCurrentGoodType = type;
		selected_goods_type_num.setText("0");

		if (mCurrentType == GOOD_TYPE_OTHEN) {
			readCacheGoodData();
		} else if (mCurrentType == GOOD_TYPE_SEARCH) {
			mSearchAdapter.clearAllItem();
			mPage = 1;
			loadData(keywork);
		} else {
			good_tab_rGroup.check(R.id.common_btn);
			readCacheGoodData();
		}
	}

	/**
	 * Asks first because switching category discards the current selection.
	 */
	private void showChangeTypeDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("提示\n更换销售品类后原选择的型 号将被清空，确认更换吗？");
		builder.setPositiveButton("更换", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				swGoodType(type);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("不更换", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining puts the check back on the category in use.
				goods_type_gp.check(mCurrentGoodType);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Maps category 1 to "01" and 2 to "02"; any other category id from the server gives an empty
	 * string.
	 */
	public String getGoodType() {
		String var = "";
		if (mCurrentGoodType == GOOD_TYPE_OTHEN) {
			var = "01";
		} else if (mCurrentGoodType == GOOD_TYPE_HOT) {
			var = "02";
		}
		return var;
	}

	/**
	 * Returns true and writes the list and category code into the bill bean only when at least one
	 * good is selected; otherwise it shows a tip and returns false.
	 */
	public boolean saveData() {
		boolean isOk = false;
		if (mSelectList != null && mSelectList.size() > 0) {
			// 取出对象保存数据，然后在保存
			FxBillBean fxBillBean = (FxBillBean) mAppContext.getAttribute(
					"FxBillData", null);
			String goodType = getGoodType();
			fxBillBean.setGoodList(mSelectList);
			fxBillBean.setGoodsType(goodType);
			mAppContext.setAttribute("FxBillData", fxBillBean);
			isOk = true;
		} else {
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择商品！");
		}
		return isOk;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		System.out.println("id: " + id);
		if (mSelectList.size() > 0) {
			showChangeTypeDialog(id);
		} else {
			swGoodType(id);
		}

	}

	/**
	 * Holds one parsed category; id is an Integer so the sort can use compareTo, and it is always
	 * set from Integer.parseInt, so it is never null here.
	 */
	class GoodTypeBean {
		public Integer id;
		public String name;
	}
		/*
		 * 按id升序比较商品类别
		*/
		class SortById implements Comparator{
		@Override
		public int compare(Object arg0, Object arg1) {
		GoodTypeBean obj1 = (GoodTypeBean) arg0;
		GoodTypeBean obj2 = (GoodTypeBean) arg1;
		return obj1.id.compareTo(obj2.id);
		} }

	}
