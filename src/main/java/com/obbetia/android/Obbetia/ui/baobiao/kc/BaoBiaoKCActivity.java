/*
 * Shows a stock report table that is fetched from HttpClient.queryStockList and rebuilt after
 * every query. Each query sends the category code mCxlb, the operator's CZY01 and the sort code
 * mPxfs, and the shared mHandler swaps the ViewSwitcher between a status pane (loading, no data,
 * network error) and the table. The table has one fixed model column and a scrolling block of
 * count columns. The count columns depend on the user's BM09 and on whether category "4" is
 * selected. initViews builds the header and a KcAdapter from the same column lists so that both
 * line up. Tapping a linked non-zero cell goes through KcChildClickListener to clickItemChild,
 * which opens a detail screen with a column spec and a title.
 */
package com.obbetia.android.Obbetia.ui.baobiao.kc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnoro.utis.DeviceInfo;
import com.solnoro.wight.CHScrollView;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseBaoBiaoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaoBiaoKCActivity extends BaseBaoBiaoActivity {
	/**
	 * Created once in onCreate and reused by every queryStockDetail call, so all responses go
	 * through the same success, start and failure callbacks.
	 */
	private CustomResponseHandlerTest mHandler;
	private ViewSwitcher mViewSwitcher;
	/**
	 * Category code sent with each query; "4" also adds the YJKCS column in getDataKeyAndVar and
	 * the extra header cell in initHeadView.
	 */
	private String mCxlb = "1";
	/**
	 * Sort code; findViews sets it to "2" before the first query so that it matches the label
	 * shown on the sort box.
	 */
	private String mPxfs = "1";
	private CheckBox bao_biao_kc_type_tv, bao_biao_kc_sort_tv;
	/**
	 * Column widths in pixels; onCreate replaces these defaults with density-scaled values, and
	 * initViews may widen mWidth further.
	 */
	private int mWidth = 160;
	private int mBigWidth = 280;
	private KcAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bao_biao_kc_layot);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 120 dp in pixels, e.g. 240 on a density 2.0 screen; this must be set before initViews
		// sizes any header or cell.
		mWidth = (int) (120 * dm.density);
		mBigWidth = (int) (260 * dm.density);
		// Views are bound before the handler and the first query because the callbacks and popups
		// use mViewSwitcher and both check boxes.
		findViews();
		// onStart shows the spinner; on success a type of 1 builds the table and shows child 1,
		// and any other type shows the no-data pane; on failure the network pane is shown.
		mHandler = new CustomResponseHandlerTest(mContext, false) {
			@Override
			public void onSuccess(int statusCode, String content) {
				BaobiaoKCBaen baen = new BaobiaoKCBaen(content);
				if (baen.type == 1) {
					initViews(baen.listData, baen.keys);
					mViewSwitcher.setDisplayedChild(1);
				} else {
					viewSwitcher(2);
				}
			}

			@Override
			public void onStart() {
				viewSwitcher(1);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				viewSwitcher(3);
			}
		};
		// The first load uses category "1" and sort "2".
		queryStockDetail();
	}

	/**
	 * Always shows child 0, then makes one of its three status views visible: 1 is loading, 2 is
	 * no data, and any other value is the network-error pane.
	 */
	private void viewSwitcher(int type) {
		mViewSwitcher.setDisplayedChild(0);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_view_progressBar);
		LinearLayout notdata_lt = (LinearLayout) findViewById(R.id.notdata_lt);
		LinearLayout notnetwork_lt = (LinearLayout) findViewById(R.id.notnetwork_lt);
		if (type == 1) {
			progressBar.setVisibility(View.VISIBLE);
			notdata_lt.setVisibility(View.GONE);
			notnetwork_lt.setVisibility(View.GONE);
		} else if (type == 2) {
			progressBar.setVisibility(View.GONE);
			notdata_lt.setVisibility(View.VISIBLE);
			notnetwork_lt.setVisibility(View.GONE);
		} else {
			notdata_lt.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			notnetwork_lt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化view
	 */
	private void findViews() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.bao_biao_kcmx_swit);
		bao_biao_kc_type_tv = (CheckBox) findViewById(R.id.bao_biao_kc_type_tv);
		bao_biao_kc_sort_tv = (CheckBox) findViewById(R.id.bao_biao_kc_sort_tv);
		// Appends an inline image after the label; imageGetter parses the img src as a drawable
		// resource id.
		bao_biao_kc_type_tv.append(Html.fromHtml(
				"&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter, null));
		// The tag keeps the plain label, because the text now also holds an image span;
		// clickItemChild reads this tag to build the detail title.
		bao_biao_kc_type_tv.setTag("TV热销TOP30");
		bao_biao_kc_type_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popup choices are "id&name" pairs separated by "/", handed to getList.
				String vars = "1&TV热销TOP30/2&白电热销TOP30/3&新品/4&清库机/5&全部彩电产品/6&全部白电产品/7&座挂架等配件/8&增值产品";
				ArrayList<HashMap<String, Object>> list = getList(vars);
				BaoBiaoKCPop pop = new BaoBiaoKCPop(BaoBiaoKCActivity.this, list);
				pop.setBaoBiaoKCPopCallback(new BaoBiaoKCPop.BaoBiaoKCPopCallback() {
					@Override
					public void onSelectItem(String id, String name) {
						// setText drops the earlier image span, so the image is appended again
						// after the new name; the query is then re-run with the new category.
						mCxlb = id;
						bao_biao_kc_type_tv.setText(name);
						bao_biao_kc_type_tv.setTag(name);
						bao_biao_kc_type_tv.append(Html.fromHtml(
								"&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter,
								null));
						queryStockDetail();
					}
				});
				// Unchecks the box when the popup closes, so the box stays checked only while its
				// popup is open.
				pop.setOnDismiss(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						bao_biao_kc_type_tv.setChecked(false);
					}
				});
				pop.showAsDropDown(v);
			}
		});
		bao_biao_kc_sort_tv.setText("按型号降序");
		bao_biao_kc_sort_tv.append(Html.fromHtml(
				"&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter, null));
		mPxfs = "2";
		bao_biao_kc_sort_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String vars = "1&按型号升序/2&按型号降序";
				ArrayList<HashMap<String, Object>> list = getList(vars);
				BaoBiaoKCPop pop = new BaoBiaoKCPop(BaoBiaoKCActivity.this, list);
				pop.setBaoBiaoKCPopCallback(new BaoBiaoKCPop.BaoBiaoKCPopCallback() {
					@Override
					public void onSelectItem(String id, String name) {
						mPxfs = id;
						bao_biao_kc_sort_tv.setText(name);
						bao_biao_kc_sort_tv.append(Html.fromHtml(
								"&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter,
								null));
						queryStockDetail();
					}
				});
				pop.setOnDismiss(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						bao_biao_kc_sort_tv.setChecked(false);
					}
				});
				pop.showAsDropDown(v);
			}
		});
	}

	private void initViews(ArrayList<HashMap<String, Object>> datas, String[] keys) {
		// The header scroll view is registered first; the list is cleared so that a rebuild after
		// a re-query starts without the previous build's scroll views.
		final CHScrollView headerScroll = (CHScrollView) findViewById(R.id.item_scroll_title);
		mHScrollViews.clear();
		mHScrollViews.add(headerScroll);
		mListView = (ListView) findViewById(R.id.scroll_list);
		ArrayList<HashMap<String, String>> keyList = getDataKeyAndVar(datas);
		ArrayList<HashMap<String, String>> gdHeadList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("keyvar", "SPXH");
		hashMap.put("keyname", "商品型号");
		gdHeadList.add(hashMap);
		// Columns are widened only when all of them fit with room to spare. Example at 1080 px and
		// mWidth 240: BM09 of 1 without category 4 gives 3+1=4 columns, 240*4+50=1010 < 1080, so
		// mWidth becomes 270. With 5 columns, 1250 is not below 1080, so the width is kept. mWidth
		// is a field, so a widened value carries into later rebuilds.
		int pw = DeviceInfo.getScreenWidth(this);
		int cont = keyList.size() + gdHeadList.size();
		if (mWidth * cont + 50 < pw) {
			mWidth = pw / cont;
		}
		initHeadView(gdHeadList, keyList);
		mAdapter = new KcAdapter(BaoBiaoKCActivity.this, datas, gdHeadList, keyList);
		mListView.setAdapter(mAdapter);
		// Posted so the reset runs after the list has laid out its rows; it moves the header and
		// every registered row back to the left edge.
		mListView.post(new Runnable() {

			@Override
			public void run() {
				headerScroll.scrollTo(0, 0);
				for (int i = 0; i < mHScrollViews.size(); i++) {
					mHScrollViews.get(i).scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * Header groups follow the column order from getDataKeyAndVar. Their widths are mWidth times
	 * the number of sub-columns (1, 2, 1, plus 1 for the extra cell), so each lines up with row
	 * cells that are mWidth wide. The fixed column uses mWidth+50, the same width getView gives
	 * the fixed cells.
	 */
	private void initHeadView(ArrayList<HashMap<String, String>> gdHeadList,
			ArrayList<HashMap<String, String>> keyList) {
		LinearLayout kc_head_gd_lineLayout = (LinearLayout) findViewById(R.id.kc_head_gd_lineLayout);
		LinearLayout kc_head_lineLayout = (LinearLayout) findViewById(R.id.kc_head_lineLayout);
		// Both header rows are emptied first, so a re-query does not append a second set of
		// headers.
		kc_head_gd_lineLayout.removeAllViews();
		kc_head_lineLayout.removeAllViews();
		ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.FILL_PARENT);
		int color = Color.parseColor("#adb1b4");
		for (int i = 0; i < gdHeadList.size(); i++) {
			TextView tv = new TextView(BaoBiaoKCActivity.this);
			tv.setText(gdHeadList.get(i).get("keyname"));
			tv.setLayoutParams(new ViewGroup.LayoutParams(mWidth + 50, ViewGroup.LayoutParams.FILL_PARENT));
			tv.setGravity(Gravity.CENTER);
			kc_head_gd_lineLayout.addView(tv);
			View view = new View(mContext);
			view.setBackgroundColor(color);
			view.setLayoutParams(linelp);
			kc_head_gd_lineLayout.addView(view);
		}
		// Same BM09 test as getDataKeyAndVar: the head-office group and its ZBKMSL column appear
		// only when BM09 is neither 1 nor 2.
		if (AppContext.getInstance().user.BM09 != 1 && AppContext.getInstance().user.BM09 != 2) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.LinearLayout);
			TextView textView = (TextView) view.findViewById(R.id.textView1);
			textView.setText("总部");
			layout.addView(getHeadView("可卖数"));
			kc_head_lineLayout.addView(view, new ViewGroup.LayoutParams(mWidth * 1, ViewGroup.LayoutParams.FILL_PARENT));
			kc_head_lineLayout.addView(getHeadLineView());
		}
		View view2 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
		LinearLayout layout2 = (LinearLayout) view2.findViewById(R.id.LinearLayout);
		TextView textView2 = (TextView) view2.findViewById(R.id.textView1);
		textView2.setText("分公司");
		layout2.addView(getHeadView("可卖数"));
		layout2.addView(getHeadLineView());
		layout2.addView(getHeadView("在途数"));
		kc_head_lineLayout.addView(view2, new ViewGroup.LayoutParams(mWidth * 2, ViewGroup.LayoutParams.FILL_PARENT));
		kc_head_lineLayout.addView(getHeadLineView());

		View view3 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
		LinearLayout layout3 = (LinearLayout) view3.findViewById(R.id.LinearLayout);
		TextView textView3 = (TextView) view3.findViewById(R.id.textView1);
		textView3.setText("办事处");
		layout3.addView(getHeadView("可卖数"));
		kc_head_lineLayout.addView(view3, new ViewGroup.LayoutParams(mWidth * 1, ViewGroup.LayoutParams.FILL_PARENT));
		kc_head_lineLayout.addView(getHeadLineView());

		// Matches the YJKCS column that getDataKeyAndVar adds for category "4".
		if (mCxlb.equals("4")) {
			kc_head_lineLayout.addView(getHeadView("客户样机"));
		}
	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source)// source就是img
													// src里面的路径
		{
			// A src that is not a plain integer makes parseInt throw NumberFormatException.
			int id = Integer.parseInt(source); // 根据id从资源文件中获取图片对象
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()); // 注意这句必须有，否则在canvas上是看不到的
			return d;
		}
	};

	/**
	 * Builds the ordered list of count columns. Row cells are created in this order, and
	 * initHeadView lays out its groups in the same order. Example: BM09 1 with category "4" gives
	 * FGSKMSL, FGSZTSL, BSCKMS, YJKCS.
	 */
	private ArrayList<HashMap<String, String>> getDataKeyAndVar(ArrayList<HashMap<String, Object>> datas) {
		String var = "";
		// 判断权限
		if (AppContext.getInstance().user.BM09 == 1 || AppContext.getInstance().user.BM09 == 2) {
			var = "FGSKMSL&分公司可卖数/FGSZTSL&分公司在途数量/BSCKMS&办事处可卖数";
		} else {
			var = "ZBKMSL&总部可卖数量/FGSKMSL&分公司可卖数/FGSZTSL&分公司在途数量/BSCKMS&办事处可卖数";
		}
		if (mCxlb.equals("4")) {
			var += "/YJKCS&样机库存数";
		}
		String[] keyVars = var.split("/");
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < keyVars.length; i++) {
			HashMap<String, String> hashMaps = new HashMap<String, String>();
			String[] childVars = keyVars[i].split("&");
			hashMaps.put("keyvar", childVars[0]);
			hashMaps.put("keyname", childVars[1]);
			arrayList.add(hashMaps);
		}
		return arrayList;
	}

	/**
	 * Maps the tapped column key to the detail code 0–3 and returns for any other key. It then
	 * picks a "key&name/" column spec and a title suffix by BM09; a BM09 other than 0, 1 or 2
	 * opens nothing.
	 */
	@Override
	protected void clickItemChild(int position, String key) {
		int cxlb;
		if (key.equals("FGSKMSL")) {
			cxlb = 0;
		} else if (key.equals("FGSZTSL")) {
			cxlb = 1;
		} else if (key.equals("BSCKMS")) {
			cxlb = 2;
		} else if (key.equals("YJKCS")) {
			cxlb = 3;
		} else {
			return;
		}
		// Reads the model from the adapter row; the row must hold SPXH, or toString throws.
		String spxh = ((HashMap<String, String>) mAdapter.getItem(position)).get("SPXH").toString();
		int BM09 = AppContext.getInstance().user.BM09;
		String var = "";
		String typeName = bao_biao_kc_type_tv.getTag().toString();
		// Title is the selected category label from the tag, three spaces, then the model, with
		// the chosen column name appended below.
		String titleName = typeName + "   " + spxh + "的";
		if (BM09 == 0) {
			if (key.equals("FGSKMSL")) {
				var = "FGS&分公司/KMSL&数量";
				titleName += "分公司可卖数";
			} else if (key.equals("FGSZTSL")) {
				var = "FGS&分公司/ZTSL&数量";
				titleName += "分公司在途数";
			} else if (key.equals("BSCKMS")) {
				var = "FGS&分公司/BSC&办事处/BSCKMSL&数量";
				titleName += "办事处可卖数";
			} else if (key.equals("YJKCS")) {
				var = "FGS&分公司/BSC&办事处/KHDM&客户代码/KHMC&客户名称/YJKCS&数量";
				titleName += "客户样机";
			}
			UIHelper.showBaoBiaoKCMXAc(this, spxh, cxlb, var, titleName);
		} else if (BM09 == 1) {
			if (key.equals("BSCKMS")) {
				var = "FGS&分公司/BSC&办事处/BSCKMSL&数量";
				titleName += "办事处可卖数";
			} else if (key.equals("YJKCS")) {
				var = "FGS&分公司/BSC&办事处/KHDM&客户代码/KHMC&客户名称/MDBM&门店编码/MDMC&门店名称/YJKCS&数量";
				titleName += "客户样机";
			}
			UIHelper.showBaoBiaoKCMXAc(this, spxh, cxlb, var, titleName);
		} else if (BM09 == 2) {
			if (key.equals("YJKCS")) {
				var = "FGS&分公司/BSC&办事处/KHDM&客户代码/KHMC&客户名称/MDBM&门店编码/MDMC&门店名称/YJKCS&数量";
				titleName += "客户样机";
			}
			UIHelper.showBaoBiaoKCMXAc(this, spxh, cxlb, var, titleName);
		}
	}

	/**
	 * 查询库存
	 */
	private void queryStockDetail() {
		String czy01 = AppContext.getInstance().czy.CZY01;
		// Uses the current category and sort codes, so call it only after both fields hold the
		// selection.
		HttpClient.queryStockList(mHandler, mCxlb, czy01, mPxfs);
	}

	/**
	 * Uses the same "key&name" parsing as getDataKeyAndVar; each "/" part must contain "&", or
	 * childVars[1] throws ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<HashMap<String, String>> getKeyVarList(String str) {
		String[] keyVars = str.split("/");
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < keyVars.length; i++) {
			HashMap<String, String> hashMaps = new HashMap<String, String>();
			String[] childVars = keyVars[i].split("&");
			hashMaps.put("keyvar", childVars[0]);
			hashMaps.put("keyname", childVars[1]);
			arrayList.add(hashMaps);
		}
		return arrayList;
	}

	/**
	 * Each sub-header is exactly mWidth wide, the same width getItemView gives each data cell, so
	 * the columns line up.
	 */
	private View getHeadView(String name) {
		ViewGroup.LayoutParams tvlp = new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.FILL_PARENT);
		TextView tv = new TextView(BaoBiaoKCActivity.this);
		tv.setText(name);
		tv.setPadding(5, 2, 5, 5);
		tv.setLayoutParams(tvlp);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private View getHeadLineView() {
		ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.FILL_PARENT);
		int color = Color.parseColor("#adb1b4");
		View view = new View(mContext);
		view.setBackgroundColor(color);
		view.setLayoutParams(linelp);
		return view;
	}

	/**
	 * Captures the row position and column key when a cell is bound; getView replaces or clears it
	 * each time a recycled row is bound again.
	 */
	class KcChildClickListener implements View.OnClickListener {
		private int position;
		private String keyname;

		public KcChildClickListener(int position, String keyname) {
			this.position = position;
			this.keyname = keyname;
		}

		@Override
		public void onClick(View v) {
			clickItemChild(position, keyname);
		}
	}

	/**
	 * Binds report rows to the fixed and scrolling cell rows; BM09 is read once, when the adapter
	 * is built in initViews.
	 */
	public class KcAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<? extends Map<String, ?>> datas;
		private ArrayList<HashMap<String, String>> gdHeadList;
		int BM09 = AppContext.getInstance().user.BM09;
		ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.FILL_PARENT);
		int color = Color.parseColor("#adb1b4");
		private ArrayList<HashMap<String, String>> keyList;

		public KcAdapter(Context context, ArrayList<? extends Map<String, ?>> data,
				ArrayList<HashMap<String, String>> gdHeadList, ArrayList<HashMap<String, String>> keyList) {
			this.context = context;
			this.datas = data;
			this.gdHeadList = gdHeadList;
			this.keyList = keyList;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			// Item ids are not used here, so every row reports 0.
			return 0;
		}

		public View getView(final int position, View v, ViewGroup parent) {
			// Cells are built only for a new row view; the key-to-TextView map is stored in the
			// tag, so recycled rows reuse their cells without inflating again.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.bao_biao_kc_list_item, null);
				addHViews(((CHScrollView) v.findViewById(R.id.item_scroll)));
				LinearLayout kc_item_gd_lineLayout = (LinearLayout) v.findViewById(R.id.kc_item_gd_lineLayout);
				LinearLayout kc_item_lineLayout = (LinearLayout) v.findViewById(R.id.kc_item_lineLayout);
				HashMap<String, View> hashMap = new HashMap<String, View>();
				for (int i = 0; i < gdHeadList.size(); i++) {
					String name = gdHeadList.get(i).get("keyvar");
					View view = getItemView();
					((TextView) view).setWidth(mWidth + 50);
					hashMap.put(name, view);
					kc_item_gd_lineLayout.addView(view);
					View lineView = new View(mContext);
					lineView.setBackgroundColor(color);
					lineView.setLayoutParams(linelp);
					kc_item_gd_lineLayout.addView(lineView);
				}

				for (int i = 0; i < keyList.size(); i++) {
					View view = getItemView();
					String name = keyList.get(i).get("keyvar");
					kc_item_lineLayout.addView(view);
					hashMap.put(name, view);
					View lineView = new View(mContext);
					lineView.setBackgroundColor(color);
					lineView.setLayoutParams(linelp);
					kc_item_lineLayout.addView(lineView);
				}
				v.setTag(hashMap);
			}
			// Even and odd rows alternate between two background colors.
			if (position % 2 == 0) {
				v.setBackgroundResource(R.color.l_gray);
			} else {
				v.setBackgroundResource(R.color.ls_gray);
			}
			HashMap<String, View> hashMap2 = (HashMap<String, View>) v.getTag();
			Iterator<String> iter = hashMap2.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// Every column key must exist in the row data, or get returns null and toString
				// throws.
				String var = datas.get(position).get(key).toString();
				TextView tView = (TextView) hashMap2.get(key);
				tView.setText(var);
				// A cell becomes a blue underlined link only when its value is not "0" and BM09
				// allows it: FGSKMSL and FGSZTSL for 0, BSCKMS for 0 or 1, and YJKCS for 0, 1 or
				// 2.
				if (key.equals("FGSKMSL") && BM09 == 0 && !var.equals("0")) {
					tView.setTextColor(Color.BLUE);
					tView.setOnClickListener(new KcChildClickListener(position, key));
					// Adds the underline flag and keeps the other paint flags.
					tView.getPaint().setFlags(tView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
				} else if (key.equals("FGSZTSL") && BM09 == 0 && !var.equals("0")) {
					tView.setTextColor(Color.BLUE);
					tView.setOnClickListener(new KcChildClickListener(position, key));
					tView.getPaint().setFlags(tView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
				} else if (key.equals("BSCKMS") && (BM09 == 0 || BM09 == 1) && !var.equals("0")) {
					tView.setTextColor(Color.BLUE);
					tView.setOnClickListener(new KcChildClickListener(position, key));
					tView.getPaint().setFlags(tView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
				} else if (key.equals("YJKCS") && (BM09 == 0 || BM09 == 1 || BM09 == 2) && !var.equals("0")) {
					tView.setTextColor(Color.BLUE);
					tView.setOnClickListener(new KcChildClickListener(position, key));
					tView.getPaint().setFlags(tView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
				} else {
					// A recycled cell may have been a link before, so color, listener and
					// underline are all reset here.
					tView.setTextColor(Color.BLACK);
					tView.setOnClickListener(null);
					tView.getPaint().setFlags(tView.getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG); // 去掉下划线
				}
			}
			return v;
		}

		/**
		 * Creates a plain centered cell mWidth wide; the fixed column's cells are widened
		 * afterwards by 50.
		 */
		private View getItemView() {
			TextView tv = new TextView(BaoBiaoKCActivity.this.mContext);
			tv.setWidth(mWidth);
			tv.setPadding(5, 2, 5, 5);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}
	}
}
