/*
 * Lets the user pick goods for a bill from three lists that share one XListView: cached common
 * goods, hot goods loaded from the server, and keyword search results, each held in its own
 * GoodSelectAdapter. Views are wired once in onStart. onResume then reloads the selection from the
 * "YjpdBillData" bean in AppContext and returns to the common tab. mCurrentType says which list is
 * showing and decides where item taps and loadData replies go, while mCurrentGoodType holds the
 * sales category picked from radio buttons built from a server reply. Each tap updates mSelectList
 * through addSelectGood, which stores it back in the bill bean.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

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
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.fx.FxSescondStepSelectGoodView;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.obbetia.android.Obbetia.ui.khjxc.GoodSelectAdapter;
import com.obbetia.android.Obbetia.ui.khjxc.GoodSelectBaen;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdBillBean;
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

public class YjpdSelectGoodFragment extends Fragment implements View.OnClickListener {

	/**
	 * Which list is showing: GOOD_TYPE_OTHEN (cached common goods), GOOD_TYPE_HOT or
	 * GOOD_TYPE_SEARCH. It stays 0 until a tab or a search sets it, and while it is 0 neither item
	 * taps nor loadData replies match any branch.
	 */
	private int mCurrentType;
	private static final int GOOD_TYPE_OTHEN = 1;
	private static final int GOOD_TYPE_HOT = 2;
	private static final int GOOD_TYPE_SEARCH = 3;

	private Context mContext;
	private AppContext mAppContext;
	private PulltorefreshListView mPListView;
	private XListView mListView;
	private GoodSelectAdapter mOthenAdapter;

	private GoodSelectAdapter mHotAdapter;
	private GoodSelectAdapter mSearchAdapter;

	private RadioGroup good_tab_rGroup, goods_type_gp;

	private EditText good_select_search_txt;

	private FxSescondStepSelectGoodView mSelectGoodView;
	private TextView selected_goods_type_num;

	/**
	 * Replaced by the bill bean's list in initData; readCacheGoodData and the hot tab read it to
	 * mark which rows show as selected.
	 */
	private ArrayList<Good> mSelectList;// 选中的商品集合

	/**
	 * Server page number: reset to 1 by a new search, a retry or a category 3 switch, and raised
	 * by pull-to-load-more.
	 */
	private int mPage = 1;
	private String keywork = "";

	/**
	 * Sales category id, equal to the view id given to that category's RadioButton; it starts at
	 * 1, so the first category reply checks the button with id 1.
	 */
	private int mCurrentGoodType = 1;

	/**
	 * Holds only the last button created in initTopSpxxList.
	 */
	private RadioButton rBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mAppContext = AppContext.getInstance();
		mSelectList = new ArrayList<Good>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fx_sescond_step_frame, null);
	}

	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment becomes visible, so a null list view marks the first
		// start and the views are wired once; initListView goes first because it creates the
		// adapters that the listeners in findViews use.
		if (mPListView == null) {
			initListView();
			findViews();
			initTopSpxxList();
		}
	}

	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Does nothing when no bill bean is stored; otherwise it adopts the bean's goods as the
	 * selection and shows the common tab.
	 */
	private void initData() {
		YjpdBillBean billBean = (YjpdBillBean) mAppContext.getAttribute(
				"YjpdBillData", null);
		if (billBean != null) {
			mSelectList = (ArrayList<Good>) billBean.getGoodList();
			if (mSelectList == null || mSelectList.size() == 0) {
				mSelectList = new ArrayList<Good>();
				// The hot tab reloads from the server whenever its adapter reports no items, so an
				// empty bill also replaces that adapter.
				mHotAdapter = new GoodSelectAdapter(mContext, false);
				selected_goods_type_num.setText("0");
			}
			// Setting the text fires the search watcher, which checks the common tab when the text
			// is empty.
			good_select_search_txt.setText("");
			// RadioGroup.check does not notify its listener when that id is already checked, so in
			// that case the common list is read directly.
			int checkId = good_tab_rGroup.getCheckedRadioButtonId();
			if (checkId == R.id.common_btn) {
				readCacheGoodData();
			} else {
				good_tab_rGroup.check(R.id.common_btn);
			}
		}
	}

	/**
	 * Builds one RadioButton per sales category from a reply of the form {type, list:[{id,
	 * name}]}; only type 1 is handled, and a JSONException is just printed.
	 */
	private void initTopSpxxList() {
		CustomResponseHandler listener = new CustomResponseHandler(
				getActivity(), false) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				JSONObject obj;
				try {
					obj = new JSONObject(content);
					int type = obj.getInt("type");
					if (type == 1) {
						JSONArray array = obj.getJSONArray("list");

						ArrayList<GoodTypeBean> arrayList = new ArrayList<GoodTypeBean>();
						for (int i = 0; i < array.length(); i++) {
							GoodTypeBean bean = new GoodTypeBean();
							JSONObject jObject = array.getJSONObject(i);
							bean.id = Integer.parseInt(jObject.getString("id"));
							bean.name = jObject.getString("name");
							arrayList.add(bean);
						}

						// Categories are added in ascending id order, e.g. ids 2, 1 become buttons
						// 1, 2.
						Collections.sort(arrayList, new SortById());

						for (GoodTypeBean temp : arrayList) {
							LogUtil.d("zd", temp.id + " : " + temp.name);

							rBtn = new RadioButton(mContext);
							rBtn.setButtonDrawable(R.drawable.checkbox_seletor);
							rBtn.setTextColor(Color.BLACK);
							rBtn.setText(temp.name);
							// The category id becomes the view id, which onClick reads back as the
							// new category.
							rBtn.setId(temp.id);
							rBtn.setOnClickListener(YjpdSelectGoodFragment.this);
							goods_type_gp.addView(rBtn);
						}

						// check() fires only the group's change listener and not the button's
						// click listener, so restoring the current category here does not call
						// swGoodType.
						for (int i = 0; i < goods_type_gp.getChildCount(); i++) {
							RadioButton check = (RadioButton) goods_type_gp
									.getChildAt(i);

							if (mCurrentGoodType == check.getId()) {
								goods_type_gp.check(mCurrentGoodType);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			@Deprecated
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

	/**
	 * Keeps the first good for each SPXX01 value, compared with ==, and returns them in the
	 * TreeSet's iteration order, which follows Good's natural ordering rather than input order.
	 */
	private synchronized ArrayList<Good> filterSpxx(ArrayList<Good> mSelectList) {
		Set<Good> dataList = new TreeSet<Good>();
		boolean bool = false;
		for (Good oneGood : mSelectList) {
			bool = true;
			Log.i("wm", oneGood.SPXX02);
			if (dataList.size() == 0) {
				dataList.add(oneGood);
				continue;
			} else {
				for (Good twoGood : dataList) {
					if (oneGood.SPXX01 == twoGood.SPXX01) {
						bool = false;
						break;
					}
				}
				if (bool) {
					dataList.add(oneGood);
				}
			}
		}

		ArrayList<Good> goodList = new ArrayList<Good>();
		for (Iterator<Good> it = dataList.iterator(); it.hasNext();) {
			Good out = it.next();
			goodList.add(out);
		}
		return goodList;
	}

	private void findViews() {
		selected_goods_type_num = (TextView) getView().findViewById(
				R.id.selected_goods_type_num);

		good_select_search_txt = (EditText) getView().findViewById(
				R.id.good_select_search_txt);
		// Runs on every change to the text, so each keystroke starts a new page-1 search request.
		good_select_search_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keywork = good_select_search_txt.getText().toString();
				if (StringUtils.isEmpty(keywork)) {
					// Checking the common tab makes its listener, with an empty keyword, show the
					// cached list.
					good_tab_rGroup.check(R.id.common_btn);
				} else {
					mPage = 1;
					mCurrentType = GOOD_TYPE_SEARCH;
					// -1 clears the tab selection; the tab listener's switch matches no case for
					// it.
					good_tab_rGroup.check(-1);
					// Selected goods are placed first, and the search results are appended after
					// them when the reply arrives.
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
		good_tab_rGroup = (RadioGroup) getView()
				.findViewById(R.id.good_tab_rGroup);
		good_tab_rGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.common_btn:
							Log.d("zd", "常用商品。。。。。。。。");
							keywork = good_select_search_txt.getText()
									.toString().trim();
							// A non-blank keyword keeps the search results showing even though the
							// common tab is checked.
							if (!StringUtils.isEmpty(keywork)) {
								mCurrentType = GOOD_TYPE_SEARCH;
								mListView.setAdapter(mSearchAdapter);
								mListView.setPullLoadEnable(true);
							} else {
								mCurrentType = GOOD_TYPE_OTHEN;
								readCacheGoodData();
								mListView.setPullLoadEnable(false);
							}
							break;
						case R.id.hot_btn:
							Log.d("zd", "热销商品。。。。。。。");
							mCurrentType = GOOD_TYPE_HOT;
							// Hot goods are fetched only while the adapter is empty, using
							// whatever mPage currently holds.
							if (mHotAdapter.getCount() == 0) {
								loadData("");
							}
							mListView.setAdapter(mHotAdapter);
							mHotAdapter.setSelectItem(mSelectList);
							mListView.setPullLoadEnable(true);
							break;
						}
					}
				});
		goods_type_gp = (RadioGroup) getView().findViewById(R.id.goods_type_gp);

		mSelectGoodView = (FxSescondStepSelectGoodView) getView()
				.findViewById(R.id.fx_sescond_step_selectgoods_vw);
		mSelectGoodView
				.setFxSescondStepSelectGoodViewCallback(new FxSescondStepSelectGoodView.FxSescondStepSelectGoodViewCallback() {

					@Override
					public void onOk() {
						mSelectGoodView.setVisibility(View.GONE);
						// Casts the hosting activity, so it must be a ModuleMainActivity.
						CustomActionBar titleBar = ((ModuleMainActivity) getActivity())
								.getmTitleBar();
						titleBar.performRightBtnClick();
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
				// List positions run one ahead of adapter indexes here: tapping position 3 reads
				// adapter item 2.
				position = position - 1;
				if (mCurrentType == GOOD_TYPE_OTHEN) {
					good = (Good) mOthenAdapter.getItem(position);

					// Allows at most eight goods per bill: with 8 already selected, tapping a
					// ninth unselected good is refused, while tapping a selected one still goes
					// through and deselects it.
					if (!good.isSelect && mSelectList.size() > 7) {
						showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
						return;
					}
					mOthenAdapter.setSelectItem(position);
				} else if (mCurrentType == GOOD_TYPE_HOT) {
					good = (Good) mHotAdapter.getItem(position);

					if (!good.isSelect && mSelectList.size() > 7) {
						showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
						return;
					}

					mHotAdapter.setSelectItem(position);
				} else if (mCurrentType == GOOD_TYPE_SEARCH) {
					good = (Good) mSearchAdapter.getItem(position);

					if (!good.isSelect && mSelectList.size() > 7) {
						showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
						return;
					}

					mSearchAdapter.setSelectItem(position);
				}
				// addSelectGood acts on good.isSelect as it stands after the adapter's
				// setSelectItem call.
				addSelectGood(good);
				mAppContext.saveYjpdCacheGoodData(good, mCurrentGoodType);
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Waits one second, then requests the next page with an empty keyword whatever
				// list is showing.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPage++;
						loadData("");
					}
				}, 1000);
			}
		});
		mPListView
				.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
					@Override
					public void onLoadClick() {
						// Retry from the list's load prompt restarts at page 1 with the current
						// keyword.
						mPage = 1;
						loadData(keywork);
					}
				});
		// Runs while mCurrentType is still 0, so a successful reply here fills no adapter.
		loadData("");
	}

	/**
	 * 选择商品
	 * 
	 * @param good
	 */
	private void addSelectGood(Good good) {
		// A selected good is appended; a deselected one is removed by matching SPXX01 with ==. The
		// count label and the stored bill bean are then updated.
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
		// Creates a new bill bean when none is stored, so the selection is saved even before
		// initData found one.
		YjpdBillBean billBean = (YjpdBillBean) mAppContext.getAttribute(
				"YjpdBillData", new YjpdBillBean());
		billBean.setGoodList(mSelectList);
		mAppContext.setAttribute("YjpdBillData", billBean);
	}

	private void loadData(String spxx02) {
		// The category's SPXX01 value and the operator's BM01 go with the keyword, page and
		// category to the server.
		String spxx01 = mAppContext.getSpxx01(mCurrentGoodType);
		String fgs01 = mAppContext.czy.BM01;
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
					// In the common list the server goods are not used; the list is rebuilt from
					// the cache instead.
					if (mCurrentType == GOOD_TYPE_OTHEN) {
						readCacheGoodData();
						mListView.setPullLoadEnable(false);
					} else if (mCurrentType == GOOD_TYPE_HOT) {
						// Fewer than 10 items marks the last page: a reply of 7 goods turns off
						// pull-to-load.
						if (baen.goodlList.size() < 10) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						mHotAdapter.addItems(baen.goodlList);
					} else if (mCurrentType == GOOD_TYPE_SEARCH) {
						// The reply goes to whichever list is showing when it arrives, not when it
						// was requested.
						if (baen.goodlList.size() < 10) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						mSearchAdapter.addItems(baen.goodlList);
					}
				} else {
					mPListView.setErrorCode(1);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
				mPListView.setErrorCode(2);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mPListView.success();
			}

		}, spxx01, spxx02, fgs01, mPage, mCurrentGoodType, true);
	}

	/**
	 * 常用商品缓存中，不显示购物车中的已选中的商品
	 */
	private void readCacheGoodData() {
		// Example: with A selected and cache [B, A, C], the list shows A marked selected, then B
		// and C unmarked.
		mPListView.start();
		ArrayList<Good> list = mAppContext.getCacheGoodData(mCurrentGoodType);
		if (list == null) {
			list = new ArrayList<Good>();
		}
		Log.d("zd", "mSelectList--" + mSelectList.size());
		for (int i = 0, len = list.size(); i < len; i++) {
			Good good = list.get(i);
			for (int j = 0; j < mSelectList.size(); j++) {
				if (mSelectList.get(j).SPXX01 == good.SPXX01) {
					// Stepping i back and refreshing len keeps the loop on the element that moved
					// into slot i.
					list.remove(i);
					i--;
					len = list.size();
				}
			}
		}
		// 将购物车中添加到常用商品中
		ArrayList<Good> list2 = new ArrayList<Good>();
		for (Good good : mSelectList) {
			// Sets isSelect on the shared Good objects themselves, so the other adapters that hold
			// them see the change.
			good.isSelect = true;
			list2.add(good);
		}
		for (Good good : list) {
			good.isSelect = false;
			list2.add(good);
		}
		mOthenAdapter.clearAllItem();
		mOthenAdapter.addItems(list2);
		mListView.setAdapter(mOthenAdapter);
		// An empty list shows error code 1 instead of rows.
		if (list2.size() == 0) {
			mPListView.setErrorCode(1);
		}
		mPListView.success();
	}

	/**
	 * 切换商品品类，清空已选商品并重新加载
	 * 
	 * @param type
	 */
	private void swGoodType(int type) {
		// Clears the selection, the hot list and the common list, and resets the count before
		// loading the new category.
		mSelectList.clear();
		mHotAdapter.clearAllItem();
		mHotAdapter.notifyDataSetChanged();
		mOthenAdapter.clearAllItem();
		mOthenAdapter.notifyDataSetChanged();
		mCurrentGoodType = type;
		selected_goods_type_num.setText("0");

		if (mCurrentType == GOOD_TYPE_OTHEN) {
			readCacheGoodData();
		} else if (mCurrentGoodType == 3) {
			mPage = 1;
			loadData(keywork);
		} else {
			// If the common tab was not already checked, its listener also reads the cache, so the
			// read can run twice.
			good_tab_rGroup.check(R.id.common_btn);
			readCacheGoodData();
		}
	}

	private void showChangeTypeDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Asks before switching, because switching clears the chosen goods.
		builder.setMessage("提示\n更换销售品类后原选择的型 号将被清空，确认更换吗？");
		builder.setPositiveButton("更换", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				swGoodType(type);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("不更换", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Declining re-checks the other of categories 1 and 2, undoing the click; other
				// ids are left checked.
				if (type == 1) {
					goods_type_gp.check(2);
				} else if (type == 2) {
					goods_type_gp.check(1);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/***
	 * 提示
	 * 
	 * @param msg
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Maps category 1 to "01" and 2 to "02"; any other category gives "".
	 */
	public String getGoodType() {
		String goodType = "";
		if (mCurrentGoodType == 1) {
			goodType = "01";
		} else if (mCurrentGoodType == 2) {
			goodType = "02";
		}
		return goodType;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		System.out.println("id: " + id);
		// Category button click: the view id is the new category, and a confirmation comes first
		// only when goods are already selected.
		if (mSelectList.size() > 0) {
			showChangeTypeDialog(id);
		} else {
			swGoodType(id);
		}
	}

	/**
	 * Orders GoodTypeBean items by ascending id; the raw Comparator casts, so it takes only
	 * GoodTypeBean values.
	 */
	class SortById implements Comparator
	{

		@Override
		public int compare(Object arg0, Object arg1) {
			GoodTypeBean obj1 = (GoodTypeBean) arg0;
			GoodTypeBean obj2 = (GoodTypeBean) arg1;

			return obj1.id.compareTo(obj2.id);
		}

	}
	
	/**
	 * One sales category from the server reply; id is an Integer so SortById can use compareTo.
	 */
	class GoodTypeBean
	{
		public String name;
		public Integer id;
	}
}
