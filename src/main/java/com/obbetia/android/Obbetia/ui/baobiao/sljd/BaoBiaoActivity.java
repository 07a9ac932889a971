/*
 * Shows a sales report as a two-part table: a fixed block of columns on the left and a block that
 * scrolls sideways, with header and total rows built from the column lists the server returns.
 * onCreate sets the starting filter state (type, cxlx) from the user's BM09 value, then asks for
 * the sales-category options. That request's onFinish always starts the report query, so the
 * report loads whether or not the options call succeeded. Three checkbox filters open dropdowns
 * that change spfl, type/cxlx or year/month and then query again. mHandler switches the
 * ViewSwitcher between a loading/no-data/no-network panel (child 0) and the table (child 1).
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import android.content.Context;
import android.graphics.Color;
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

import com.solnoro.utis.JsonUtils;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.CHScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseBaoBiaoTestActivity;
import com.obbetia.android.Obbetia.ui.baobiao.kc.BaoBiaoKCPop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaoBiaoActivity extends BaseBaoBiaoTestActivity{

	private ViewSwitcher mViewSwitcher;
	LinearLayout sljd_gd_head_lineLayout,sljd_head_lineLayout;
	CHScrollView headerScroll,footerScroll;
	private CheckBox bao_biao_company_tv;// 展开全国总公司,分公司,办事处
	private CheckBox bao_biao_type_tv;// 展开卖场,商超
	private CheckBox bao_biao_date_tv;// 日期
	/**
	 * Set only by the date popup's onReturnDate2.
	 */
	private String mDate = "";
	/**
	 * Stays "0" unless the category list marks an item as default, in which case that item's VAL
	 * replaces it.
	 */
	private String spfl = "0";//销售类型
	/**
	 * Holds the key of the chosen company option. "3" and "4" turn on the red ranking colours in
	 * rows and hide the footer.
	 */
	private String type = "0";//分公司/办事处/前后名次
	private int cxlx = 1;//查询类型 1分公司 2办事处 4客户
	/**
	 * Built by querySalescheduleTypeList as "val&name&status" entries joined by "/". While it is
	 * empty, the type dropdown does not open.
	 */
	private String typeStr = "";
	private String year = "";
	/**
	 * Starts without a leading zero (January is "1"), but values taken from the date popup keep
	 * whatever digits the popup returned.
	 */
	private String month = "";
	private BaoBiaoDatePop mBaoBiaoDatePop;
	/**
	 * Starting values only; onCreate replaces both with sizes scaled by screen density.
	 */
	private int mWidth = 160;
	private int mBigWidth = 280;

	// 按资源id加载html中的图片
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		// The img src in the Html strings below is parsed as a decimal drawable resource id, so a
		// non-numeric src throws NumberFormatException.
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			// Html only draws a drawable that has bounds, so the intrinsic size is set here;
			// without bounds the icon would not appear.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bao_biao_sljd);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts dp to pixels. For example, at density 2.0 mWidth becomes 240 px and mBigWidth
		// becomes 520 px.
		mWidth = (int) (120 * dm.density);
		mBigWidth =  (int) (260 * dm.density);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR)+"";
		// Calendar.MONTH starts at zero, hence the +1.
		month = (c.get(Calendar.MONTH)+1)+"";
		findViews();
		// The second if below runs after this one and overrides its else branch. BM09 0 gives type
		// "3" and cxlx 1, BM09 1 gives "1" and 1, BM09 2 gives "2" and 2, and any other value
		// keeps "3" and 1.
		if(AppContext.getInstance().user.BM09==2){
			bao_biao_company_tv.setText("办事处");
			type = "2";
			cxlx = 2;
		}else{
			bao_biao_company_tv.setText("分公司前后5名");
			type = "3";
			cxlx = 1;
		}
		if(AppContext.getInstance().user.BM09==1){
			type = "1";
			cxlx = 1;
			bao_biao_company_tv.setText("分公司");
		}
		// setText replaces the whole label, so every label change in this class appends the
		// dropdown icon again.
		bao_biao_company_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter, null));
		// The report itself is not queried here; it starts from this request's onFinish, once spfl
		// may have been set.
		querySalescheduleTypeList();
		
	}

	private void findViews() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.bao_biao_kcmx_swit);
		
		sljd_gd_head_lineLayout = (LinearLayout) findViewById(R.id.sljd_gd_head_lineLayout);
		sljd_head_lineLayout = (LinearLayout) findViewById(R.id.sljd_head_lineLayout);
		
		headerScroll = (CHScrollView) findViewById(R.id.item_scroll_title);
		footerScroll = (CHScrollView) findViewById(R.id.item_scroll_footer_title);
		
		// Header and footer are added first. initViews later clears the list and adds these two
		// again before a new adapter's rows add their own.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footerScroll);
		
		mListView = (ListView) findViewById(R.id.scroll_list);

		
		bao_biao_company_tv = (CheckBox) findViewById(R.id.bao_biao_company_tv);
		bao_biao_company_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 展开全国总公司,分公司,办事处
				String vars1 = "1&全国分公司/2&全国办事处/3&分公司前后5名/4&办事处前后10名";
				if(AppContext.getInstance().user.BM09==0){
					vars1 = "1&全国分公司/2&全国办事处/3&分公司前后5名/4&办事处前后10名";
				}else if(AppContext.getInstance().user.BM09==1){
					vars1 = "1&分公司/2&办事处";
				}else if(AppContext.getInstance().user.BM09==2){
					vars1 = "2&办事处/2&客户";
				}
				ArrayList<HashMap<String, Object>> data = getList(vars1);
				BaoBiaoKCPop mBaoBiaoKCPop = new BaoBiaoKCPop(BaoBiaoActivity.this, data);
				mBaoBiaoKCPop.setBaoBiaoKCPopCallback(new BaoBiaoKCPop.BaoBiaoKCPopCallback() {

					@Override
					public void onSelectItem(String key, String value) {
						type = key;
						// cxlx comes from the label text, not the key, so these strings must match
						// the option labels above exactly.
						if("全国分公司".equals(value) || "分公司前后5名".equals(value) || "分公司".equals(value)){
							cxlx = 1;
						}else if("全国办事处".equals(value) || "办事处前后10名".equals(value) || "办事处".equals(value)){
							cxlx = 2;
						}else if("客户".equals(value)){
							cxlx = 4;
						}
						bao_biao_company_tv.setText(value);
						bao_biao_company_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter, null));
						queryStockDetail();
					}
				});
				mBaoBiaoKCPop.setOnDismiss(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Unchecks the box when the popup closes, so the checked state follows the
						// popup being open.
						bao_biao_company_tv.setChecked(false);
					}
				});
				mBaoBiaoKCPop.showAsDropDown(v);
			}
		});

		bao_biao_type_tv = (CheckBox) findViewById(R.id.bao_biao_type_tv);
		bao_biao_type_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter, null));
		bao_biao_type_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 展开卖场,商超
				if(StringUtils.isBlank(typeStr)) return;
				ArrayList<HashMap<String, Object>> data = getList(typeStr);
				BaoBiaoKCPop mBaoBiaoKCPop = new BaoBiaoKCPop(BaoBiaoActivity.this, data);
				mBaoBiaoKCPop.setBaoBiaoKCPopCallback(new BaoBiaoKCPop.BaoBiaoKCPopCallback() {

					@Override
					public void onSelectItem(String key, String value) {
						// The chosen category key becomes the spfl filter for the next query.
						spfl = key;
						bao_biao_type_tv.setText(value);
						bao_biao_type_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter, null));
						queryStockDetail();
					}
				});
				mBaoBiaoKCPop.setOnDismiss(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						bao_biao_type_tv.setChecked(false);
					}
				});
				mBaoBiaoKCPop.showAsDropDown(v);

			}
		});

		bao_biao_date_tv = (CheckBox) findViewById(R.id.bao_biao_date_tv);
		// Zero-pads the month for the label, so month "3" shows as the year followed by "03".
		if(month.length()==1){
			bao_biao_date_tv.setText(year+"0"+month);
		}else{
			bao_biao_date_tv.setText(year+month);
		}
		bao_biao_date_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter, null));
		bao_biao_date_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 展开日期
				if (mBaoBiaoDatePop == null) {
					mBaoBiaoDatePop = new BaoBiaoDatePop(BaoBiaoActivity.this);
					mBaoBiaoDatePop.setBaoBiaoDatePopCallback(new BaoBiaoDatePop.BaoBiaoDatePopCallback() {

						@Override
						public void onReturnDate(String year, String month, String day) {
							
						}

						@Override
						public void onReturnDate2(String date) {
							mDate = date;
							// The first four characters are taken as the year and all the rest as
							// the month. For a six-character value, characters 4 and 5 become the
							// month.
							year = date.toString().substring(0, 4);
							month = date.toString().substring(4,date.toString().length());
							bao_biao_date_tv.setText(mDate);
							bao_biao_date_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />", imageGetter, null));
							queryStockDetail();
							// The query starts before the popup closes; the request runs
							// asynchronously.
							mBaoBiaoDatePop.dismiss();
						}
					});
					mBaoBiaoDatePop.setDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							bao_biao_company_tv.setChecked(false);
							bao_biao_date_tv.setChecked(false);
						}
						
					});
				}

				mBaoBiaoDatePop.showAsDropDown(v);

			}
		});

	}
	
	/**
	 * Builds one row per entry in datas. Each row has a cell for every fixed and scrolling column,
	 * looked up later by the column's keyvar.
	 */
	public class SljdAdapter extends BaseAdapter {
		private ArrayList<? extends Map<String, ?>> datas;
		private Context context;
		/**
		 * One pixel wide and full height; shared by every divider this adapter adds.
		 */
		ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		int color = Color.parseColor("#adb1b4");
		
		private ArrayList<HashMap<String,String>> gdHeadList;
		private ArrayList<HashMap<String,String>> keyList;

		public SljdAdapter(Context context, ArrayList<? extends Map<String, ?>> data,
				ArrayList<HashMap<String,String>> gdHeadList,ArrayList<HashMap<String,String>> keyList) {
			this.context = context;
			this.datas = data;
			
			this.gdHeadList = gdHeadList;
			this.keyList = keyList;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are built only when no recycled view is available. Recycled views keep their
			// column set, which fits because initViews makes a new adapter whenever the column
			// lists arrive.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.bao_biao_sljd_list_item, null);
				addHViews((CHScrollView) convertView.findViewById(R.id.item_scroll));
				
				
				LinearLayout sljd_item_childs_gd_lineLayout = (LinearLayout) convertView.findViewById(R.id.sljd_item_childs_gd_lineLayout);
				LinearLayout sljd_item_childs_lineLayout = (LinearLayout) convertView.findViewById(R.id.sljd_item_childs_lineLayout);
				
				// Maps each keyvar to its cell TextView and is stored as the row's tag, so filling
				// a row needs no findViewById.
				HashMap<String, View> hashMap = new HashMap<String, View>();
				//添加固定头
				for (int i = 0; i < gdHeadList.size(); i++) {
					String name = gdHeadList.get(i).get("keyvar");
					View view = getItemView();
					hashMap.put(name, view);
					sljd_item_childs_gd_lineLayout.addView(view);
					//添加分割线
					View lineView = new View(mContext);
					lineView.setBackgroundColor(color);
					lineView.setLayoutParams(linelp);
					sljd_item_childs_gd_lineLayout.addView(lineView);
				}
				
				for (int i = 0; i < keyList.size(); i++) {
					View view = getItemView();
					String name = keyList.get(i).get("keyvar");
					// The WLDW02 column uses the wide width here, as in the header and footer, so
					// the columns line up.
					if("WLDW02".equals(name)){
						((TextView)view).setWidth(mBigWidth);
					}
					sljd_item_childs_lineLayout.addView(view);
					hashMap.put(name, view);
					//添加分割线
					View lineView = new View(mContext);
					lineView.setBackgroundColor(color);
					lineView.setLayoutParams(linelp);
					sljd_item_childs_lineLayout.addView(lineView);
				}
				convertView.setTag(hashMap);
			}
			
			// Even and odd rows get alternating backgrounds.
			if(position%2==0){
				convertView.setBackgroundResource(R.color.l_gray);
			}else{
				convertView.setBackgroundResource(R.color.ls_gray);
			}

			HashMap<String, View> hashMap = (HashMap<String, View>) convertView.getTag();
			// HashMap order is arbitrary, but each cell is reached by its key, so the order does
			// not matter.
			Iterator<String> iter = hashMap.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				// Every column key must be present in each row map; a missing key makes toString
				// throw NullPointerException.
				String var = datas.get(position).get(key).toString();
				TextView tView = (TextView) hashMap.get(key);
				tView.setText(var);
				//单独设置前后5名/10名颜色
				if("FGS".equals(key) || "BSC".equals(key)){
					if("3".equals(type) && position>=5){
						tView.setTextColor(Color.RED);
					}else if("4".equals(type) && position>=10){
						tView.setTextColor(Color.RED);
					}else{
						tView.setTextColor(Color.BLACK);
					}
				}else{
					tView.setTextColor(Color.BLACK);
				}
			}
			return convertView;
		}
		
		//取得view
		private View getItemView(){
			// setWidth takes pixels, and mWidth has already been scaled by density.
			TextView tv = new TextView(mContext);
			tv.setWidth(mWidth);
			tv.setPadding(5, 2, 5, 5);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}
	}

	/**
	 * Rebuilds both header rows from the keyname values, using the same widths and dividers as the
	 * row cells so headers sit over their columns.
	 */
	private void initHeadView(ArrayList<HashMap<String,String>> gdHeadList,ArrayList<HashMap<String,String>> keyList){
		sljd_gd_head_lineLayout.removeAllViews();
		sljd_head_lineLayout.removeAllViews();
		ViewGroup.LayoutParams tvlp = new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		//分割线颜色
		int color = Color.parseColor("#adb1b4");
		// The old headers are already removed, so null lists leave the header empty.
		if(gdHeadList==null || keyList==null) return;
		for (int i = 0; i < gdHeadList.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText(gdHeadList.get(i).get("keyname"));
			tv.setLayoutParams(tvlp);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(5, 2, 5, 5);
			sljd_gd_head_lineLayout.addView(tv);
			//添加分割线
			View view = new View(mContext);
			view.setBackgroundColor(color);
			view.setLayoutParams(linelp);
			sljd_gd_head_lineLayout.addView(view);
		}
		
		for (int i = 0; i < keyList.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText(keyList.get(i).get("keyname"));
			tv.setGravity(Gravity.CENTER);
			if("WLDW02".equals(keyList.get(i).get("keyvar").toString())){
				tv.setLayoutParams(new ViewGroup.LayoutParams(mBigWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			}else{
				tv.setLayoutParams(tvlp);
			}
			sljd_head_lineLayout.addView(tv);
			//添加分割线
			View view = new View(mContext);
			view.setBackgroundColor(color);
			view.setLayoutParams(linelp);
			sljd_head_lineLayout.addView(view);
		}
		
	}
	
	/**
	 * Builds the total row: "合计" goes in the first fixed column, the other fixed columns stay
	 * blank, and each scrolling column shows its sum.
	 */
	private void initFooterView(ArrayList<HashMap<String,String>> gdHeadList,ArrayList<HashMap<String,String>> keyList,HashMap<String,Object> footMap){
		// A null footMap returns before anything else, so the previous footer and its visibility
		// stay as they were.
		if(footMap==null) return;
		// Ranking views ("3", "4") hide the total row.
		if(type.equals("3") || type.equals("4")){
			findViewById(R.id.sljd_foot_lineLayout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.sljd_foot_lineLayout).setVisibility(View.VISIBLE);
		}
		LinearLayout sljd_gd_footer_lineLayout = (LinearLayout) findViewById(R.id.sljd_gd_footer_lineLayout);
		LinearLayout sljd_footer_lineLayout = (LinearLayout) findViewById(R.id.sljd_footer_lineLayout);
		
		sljd_gd_footer_lineLayout.removeAllViews();
		sljd_footer_lineLayout.removeAllViews();
		ViewGroup.LayoutParams tvlp = new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		//分割线颜色
		int color = Color.parseColor("#adb1b4");
		if(gdHeadList==null || keyList==null) return;
		for (int i = 0; i < gdHeadList.size(); i++) {
			TextView tv = new TextView(this);
			if(i==0){
				tv.setText("合计");
			}else{
				tv.setText("");
			}
			tv.setLayoutParams(tvlp);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(5, 2, 5, 5);
			sljd_gd_footer_lineLayout.addView(tv);
			//添加分割线
			View view = new View(mContext);
			view.setBackgroundColor(color);
			view.setLayoutParams(linelp);
			sljd_gd_footer_lineLayout.addView(view);
		}
		for (int i = 0; i < keyList.size(); i++) {
			String keyvar = keyList.get(i).get("keyvar").toString();
			TextView tv = new TextView(this);
			// A column's total is read from keyvar + "SUM"; for a column X the key is "XSUM". A
			// missing entry throws NullPointerException.
			tv.setText(footMap.get(keyvar+"SUM").toString());
			tv.setGravity(Gravity.CENTER);
			if("WLDW02".equals(keyvar)){
				tv.setLayoutParams(new ViewGroup.LayoutParams(mBigWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			}else{
				tv.setLayoutParams(tvlp);
			}
			sljd_footer_lineLayout.addView(tv);
			//添加分割线
			View view = new View(mContext);
			view.setBackgroundColor(color);
			view.setLayoutParams(linelp);
			sljd_footer_lineLayout.addView(view);
		}
	}

	/**
	 * Called for each successful result with rows. It swaps in a fresh adapter and rebuilds the
	 * header and footer to match the new columns.
	 */
	private void initViews(ArrayList<HashMap<String,Object>> datas,ArrayList<HashMap<String,String>> gdHeadList,ArrayList<HashMap<String,String>> keyList,HashMap<String,Object> footMap) {
		// Resets the scroll list so it holds only header and footer before the new adapter's rows
		// are created.
		mHScrollViews.clear();
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footerScroll);
		SljdAdapter mAdapter = new SljdAdapter(this, datas,gdHeadList,keyList);
		mListView.setAdapter(mAdapter);
		initHeadView(gdHeadList, keyList);
		initFooterView(gdHeadList, keyList, footMap);
		// Posted so the reset to the left edge happens after the new table has been laid out.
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

	// 查询报表数据
	private void queryStockDetail() {
		String czy01 = AppContext.getInstance().czy.CZY01;
		// Sends the current filters; the result comes back through the shared mHandler.
		HttpClient.querySalescheduleList(mHandler, czy01, spfl, cxlx, type, year, month);
	}
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			// Shows the loading panel while the request runs.
			viewSwitcher(1);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			// The current type is passed to the parser along with the response. The table appears
			// only when the result type is 1 and there is at least one row; otherwise the no-data
			// panel is shown.
			XljdBaobiaoBaen baen = new XljdBaobiaoBaen(content,type);
			if(baen.type == 1 && baen.listData.size()>0){
				initViews(baen.listData,baen.gdKeys,baen.keys,baen.footMap);
				mViewSwitcher.setDisplayedChild(1);
			}else{
				viewSwitcher(2);
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			super.onFailure(statusCode, error, content);
			// Any failure shows the no-network panel.
			viewSwitcher(3);
		}
		
		@Override
		public void onFinish(){
			super.onFinish();
			// Runs after success or failure, so the load dialog is closed either way.
			UIHelper.colesLoadDialog();
		}
	};
	
	/**
	 * The parameter hides the field of the same name. 1 shows loading, 2 shows no data, and any
	 * other value shows no network.
	 */
	private void viewSwitcher(int type){
		mViewSwitcher.setDisplayedChild(0);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_view_progressBar);
		LinearLayout notdata_lt = (LinearLayout) findViewById(R.id.notdata_lt);
		LinearLayout notnetwork_lt = (LinearLayout) findViewById(R.id.notnetwork_lt);
		if(type==1){
			progressBar.setVisibility(View.VISIBLE);
			notdata_lt.setVisibility(View.GONE);
			notnetwork_lt.setVisibility(View.GONE);
		}else if(type==2){
			progressBar.setVisibility(View.GONE);
			notdata_lt.setVisibility(View.VISIBLE);
			notnetwork_lt.setVisibility(View.GONE);
		}else{
			notdata_lt.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			notnetwork_lt.setVisibility(View.VISIBLE);
		}
	} 

	//卖场,商超
	private void querySalescheduleTypeList() {
		// Fills typeStr and the default spfl from the server's category list, then starts the
		// report query.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					HashMap<String, Object> hashMap = JsonUtils.parseJson(content);
					// This local type hides the field. A missing or non-Integer value throws, and
					// the catch then leaves typeStr as it was.
					int type = (Integer) hashMap.get("type");
					if (type == 1) {
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) hashMap
								.get("list");
						if (list != null && list.size() > 0) {
							
							// k equals i until the first item with STATUS 1. That item sets spfl,
							// and the k-- then k++ leaves k one behind i, so later defaults are
							// skipped. For statuses 0,1,1: at i=0 k becomes 1; at i=1 it matches
							// and k stays 1; at i=2 k is 1, so no match.
							int k = 0;
							/**
								VAL	INTEGER	VAL	注释: 值
								NAME	VARCHAR(255)	名称	注释:名称
								STATUS	INTEGER	是否默认	注释:是否默认 1默认 0非默认
							 */
							typeStr = "";
							for (int i=0; i<list.size(); i++) {
								int val = (Integer) list.get(i).get("VAL");
								String name = list.get(i).get("NAME").toString();
								int status = (Integer) list.get(i).get("STATUS");
								// Two items give "1&A&1/2&B&0/" here; the substring below drops
								// the final "/".
								typeStr += val + "&" + name + "&" + status + "/";
								if(i==k && status==1){
									k--;
									//只取第一个默认项
									spfl =val+"";
								}
								k++;
							}
							typeStr = typeStr.substring(0,typeStr.length()-1);
						}

					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
			}
			
			@Override
			public void onFinish(){
				super.onFinish();
				// onFinish runs after success or failure, so the report is always requested, with
				// spfl still "0" when no default item was found.
				queryStockDetail();
			}
		};
		HttpClient.querySalescheduleTypeList(handler);
	}
	
}
