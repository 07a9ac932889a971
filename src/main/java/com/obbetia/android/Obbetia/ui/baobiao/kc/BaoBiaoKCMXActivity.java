/*
 * Shows a stock detail table whose columns come from the keyvar extra and whose rows come from a
 * server query. onCreate reads the intent extras, converts the column widths from dp to pixels,
 * sets the title and starts queryStockList; the response handler then switches between loading,
 * no-data, network-error and table states. On success the body is parsed into BaobiaoKCBaen,
 * keyvar becomes a column list, widths may grow to fill the screen, a header row is built, and
 * KcmxAdapter draws rows. In header and rows alike the first column goes into its own layout and
 * the rest into a CHScrollView that is added to the mHScrollViews list.
 */
package com.obbetia.android.Obbetia.ui.baobiao.kc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnoro.utis.DeviceInfo;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.CHScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseBaoBiaoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaoBiaoKCMXActivity extends BaseBaoBiaoActivity {

	/**
	 * Placeholder pixel widths, replaced in onCreate by 120dp and 350dp; mBigWidth is used for the
	 * KHMC and MDMC columns.
	 */
	private int mWidth = 160;
	private int mBigWidth = 280;
	/**
	 * Passed to the SimpleAdapter base as its target ids; KcmxAdapter builds its own cells in
	 * getView.
	 */
	private int[] viewids = { R.id.item_title, R.id.item_data1,
			R.id.item_data2, R.id.item_data3, R.id.item_data4, R.id.item_data5,
			R.id.item_data6};
	private int[] headerviewids = { R.id.bao_biao_header26};

	private ViewSwitcher mViewSwitcher;
	private String mSpxh;
	private int mCxlb;
	/**
	 * Column spec from the intent, in the form key&name/key&name, where the first entry becomes
	 * the separate leading column.
	 */
	private String keyvar;
	private String titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bao_biao_kcmx_layot);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: at density 2.0 the widths become 240 and 700 pixels.
		mWidth = (int) (120 * dm.density);
		mBigWidth = (int) (350 * dm.density);

		mSpxh = getIntent().getStringExtra("spxh");
		// Missing extra gives -1, which is sent to the server as the string "-1".
		mCxlb = getIntent().getIntExtra("cxlb", -1);
		keyvar = getIntent().getStringExtra("keyvar");
		titleName = getIntent().getStringExtra("titleName");

		findViews();

		queryStockList();
	}

	private void findViews() {

		mViewSwitcher = (ViewSwitcher) findViewById(R.id.bao_biao_kcmx_swit);
		TextView kcmx_title_tv = (TextView) findViewById(R.id.kcmx_title_tv);
		kcmx_title_tv.setText(titleName);
	}

	private void initViews(ArrayList<HashMap<String, Object>> datas,
			String[] keys) {
		// The header scroll view joins the same list that the row scroll views are added to in the
		// adapter.
		final CHScrollView headerScroll = (CHScrollView) findViewById(R.id.item_scroll_title);
		mHScrollViews.add(headerScroll);
		mListView = (ListView) findViewById(R.id.scroll_list);

		ArrayList<HashMap<String, String>> arrayList = getDataKeyAndVar(datas);

		int pw = DeviceInfo.getScreenWidth(this);
		// Widens columns to an equal share of the screen when the current width leaves room.
		// Example with pw 1080, four entries and mWidth 240: for a non-KHMC column 240*4=960 is
		// below 1080, so mWidth becomes 1080/4=270; the next pass sees 270*4=1080, not below pw,
		// and leaves it. A KHMC column instead tests the total with one column at mBigWidth.
		for ( int i = 1; i < arrayList.size(); i++) {
			if ("KHMC".equals(arrayList.get(i).get("keyvar"))) {
				if (mWidth * (arrayList.size() -1) + mBigWidth < pw) {
					mWidth = pw / (arrayList.size());
				}
			} else {
				if (mWidth * arrayList.size() < pw) {
					mWidth = pw / (arrayList.size());
				}
			}
		}

		// The header is built after the width adjustment, since getHeadView reads mWidth when each
		// cell is created.
		initHeadView(arrayList);

		// Rows come straight from the parsed response; the column list decides which row keys
		// become cells and in what order.
		SimpleAdapter adapter = new KcmxAdapter(this, datas, R.layout.bao_biao_hcmx_list_item, keys, viewids, arrayList);
		mListView.setAdapter(adapter);

		// Deferred through the UI thread's message queue so the scroll reset happens after the
		// adapter is attached, returning the header and every registered row to the left edge.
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

	private void initHeadView( ArrayList<HashMap<String, String>> arrayList) {
		LinearLayout kcmx_head_lineLayout = (LinearLayout) findViewById(R.id.kcmx_head_lineLayout);

		LinearLayout kcmx_gd_head_lineLayout = (LinearLayout) findViewById(R.id.kcmx_gd_head_lineLayout);
		// Entry 0 always goes into the separate leading header layout, followed by a one-pixel
		// divider.
		kcmx_gd_head_lineLayout.addView(getHeadView(arrayList.get(0).get("keyname")));
		kcmx_gd_head_lineLayout.addView(getHeadLineView());
		for ( int i = 1; i < arrayList.size(); i++) {
			// KHMC and MDMC header cells are set to mBigWidth; the others keep the mWidth set by
			// getHeadView.
			if ("KHMC".equals(arrayList.get(i).get("keyvar").toString())
					|| "MDMC".equals(arrayList.get(i).get("keyvar").toString())) {
				TextView tv = (TextView) getHeadView(arrayList.get(i).get("keyname"));
				tv.setLayoutParams(new ViewGroup.LayoutParams(mBigWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				kcmx_head_lineLayout.addView(tv);
			} else {
				kcmx_head_lineLayout.addView(getHeadView(arrayList.get(i).get("keyname")));
			}
			kcmx_head_lineLayout.addView(getHeadLineView());
		}
	}

	private ArrayList<HashMap<String, String>> getDataKeyAndVar(
			ArrayList<HashMap<String, Object>> datas) {
		// Example: "A&First/KHMC&Customer" gives {keyvar=A, keyname=First} and {keyvar=KHMC,
		// keyname=Customer}. An entry without '&' throws ArrayIndexOutOfBoundsException, and a
		// null keyvar extra throws NullPointerException.
		String[] ds = keyvar.split("/");
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();

		for ( int i = 0; i < ds.length; i++) {
			HashMap<String, String> keyvar = new HashMap<String, String>();
			String[] keyvars = ds[i].split("&");
			keyvar.put("keyvar", keyvars[0]);
			keyvar.put("keyname", keyvars[1]);
			arrayList.add(keyvar);
		}
		return arrayList;
	}

	/**
	 * type 1 shows the progress bar, 2 the no-data layout and any other value the no-network
	 * layout; each call first selects child 0 of the switcher, which holds these status views.
	 */
	private void viewSwitcher( int type) {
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

	private void queryStockList(){
		// Operator and user values are read from AppContext, so both must be set before this
		// screen opens; BM09 becomes a string by concatenation.
		String czy01 = AppContext.getInstance().czy.CZY01;
		String bm09 = AppContext.getInstance().user.BM09+"";
		HttpClient.queryStockDetail(mHandler, mSpxh, czy01, mCxlb+"", bm09);
	}
	
	/**
	 * The library calls onStart first, then onSuccess or onFailure, then onFinish.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onStart() {
			super.onStart();
			//显示加载中
			viewSwitcher(1);
		}
		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			BaobiaoKCBaen baen = new BaobiaoKCBaen(content);
			// Only type 1 carries listData and keys; a parse failure sets type 0 and ends in the
			// no-data state.
			if(baen.type == 1) {
				//显示数据
				initViews(baen.listData, baen.keys);
				// Child 1 holds the table and is shown only after initViews has filled it.
				mViewSwitcher.setDisplayedChild(1);
			} else {
				//无数据
				viewSwitcher(2);
			}
		}
		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			super.onFailure(statusCode, error, content);
			//联网失败
			viewSwitcher(3);
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after both success and failure, so the loading dialog closes either way.
			UIHelper.colesLoadDialog();
		}
	};


	/**
	 * Row adapter that does not use the SimpleAdapter binding: each row gets one TextView per
	 * column, kept in a map keyed by the column's key and stored as the row's tag.
	 */
	public class KcmxAdapter extends SimpleAdapter {
		private Context context;
		private String[] from;
		private int[] to;
		private ArrayList<? extends Map<String, ?>> datas;
		private int res;
		private ArrayList<HashMap<String,String>> keys;
		/**
		 * One set of one-pixel-wide params reused for every divider this adapter creates.
		 */
		ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		int color = Color.parseColor("#adb1b4");

		public KcmxAdapter( Context context,
				ArrayList<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, ArrayList<HashMap<String,String>> keys) {
			super(context, data, resource, from, to);
			this.context = context;
			this.datas = data;
			this.res = resource;
			this.from = from;
			this.to = to;
			this.keys = keys;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		@SuppressWarnings("unchecked")
		public View getView( int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			Map<String, View> holder = null;
			// create a new view 
			if (v == null) {
				// Cells are built only when no recycled row is given; a reused row keeps its cells
				// and only gets new text and background.
				v = LayoutInflater.from(context).inflate(res, null);

				/* SCROLLVIEW */
				addHViews((CHScrollView) v.findViewById(R.id.item_scroll));

				LinearLayout kcmx_item_gd_head_lineLayout = (LinearLayout) v.findViewById(R.id.kcmx_item_gd_head_lineLayout);
				LinearLayout kcmx_item_head_lineLayout = (LinearLayout) v.findViewById(R.id.kcmx_item_head_lineLayout);

				holder = new HashMap<String, View>();
				// Column 0 goes into the leading layout; the others, with KHMC and MDMC widened to
				// mBigWidth, go into the second layout, each followed by a divider.
				String name = keys.get(0).get("keyvar");
				View view = getItemView();
				holder.put(name, view);
				kcmx_item_gd_head_lineLayout.addView(view);

				View lineView = new View(mContext);
				lineView.setBackgroundColor(color);
				lineView.setLayoutParams(linelp);
				kcmx_item_gd_head_lineLayout.addView(lineView);

				for ( int i = 1; i < keys.size(); i++) {
					 View tv = getItemView();
					 String keyName = keys.get(i).get("keyvar");
					 if ("KHMC".equals(keyName) || "MDMC".equals(keyName)) {
						 ((TextView) tv).setWidth(mBigWidth);
					 }
					 // Maps the column key to its cell so binding can fetch each value by key.
					 holder.put(keyName, tv);

					 kcmx_item_head_lineLayout.addView(tv);
					 View lv = new View(mContext);
					 lv.setBackgroundColor(color);
					 lv.setLayoutParams(linelp);

					 kcmx_item_head_lineLayout.addView(lv);
				}
				v.setTag(holder);
			} else {
				holder = (Map<String, View>) v.getTag();
			}
			// update the values for the new view v
			if (position % 2 == 0) {
				// Alternating backgrounds: even positions get l_gray, odd positions ls_gray.
				v.setBackgroundResource(R.color.l_gray);
			} else {
				v.setBackgroundResource(R.color.ls_gray);
			}
			Map<String, Object> item = (Map<String, Object>) datas.get(position);
			Iterator<String> iter = holder.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// Each column key must be present in every row, since a missing one yields null
				// here and toString would throw; blank values and the literal text "null" show as
				// empty.
				String name = item.get(key).toString();
				if (StringUtils.isBlank(name) || "null".equals(name)) {
					name = "";
				}
				((TextView) holder.get(key)).setText(name);
			}
			return v;
		}

		/**
		 * Body cells take the current mWidth, which initViews has adjusted before the adapter is
		 * created.
		 */
		private View getItemView(){
			TextView tv = new TextView(mContext);
			tv.setWidth(mWidth);
			tv.setPadding(5, 2, 5, 5);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}
	}

	/**
	 * Header cells take mWidth at creation, matching the body cells from getItemView.
	 */
	private View getHeadView(String name){
		ViewGroup.LayoutParams tvlp = new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView tv = new TextView(this);
		tv.setText(name);
		tv.setLayoutParams(tvlp);
		tv.setPadding(5, 2, 5, 5);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/**
	 * Builds the same one-pixel gray divider that the rows use.
	 */
	private View getHeadLineView(){
		ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		int color = Color.parseColor("#adb1b4");
		View view = new View(mContext);
		view.setBackgroundColor(color);
		view.setLayoutParams(linelp);
		return view;
	}


}
