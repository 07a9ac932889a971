/*
 * Shows a profit-and-loss report as a horizontally scrolling table whose header and columns depend
 * on mType: the headquarters summary (1) or a branch and office breakdown (2). Four CheckBox chips
 * pick the unit, period, period type and product category. Each choice updates fields such as
 * bmids, type, dateType, cxlb and startTime, then re-issues one of two HttpClient queries. Both
 * queries share mHandler, which switches a ViewSwitcher between a status panel and the table and,
 * on success, rebuilds the header and adapter through initViews. The query methods set mType
 * before sending, so the header built from the response matches the report that was requested.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sy;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnoro.utis.StringUtils;
import com.solnoro.wight.CHScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseBaoBiaoTestActivity;
import com.obbetia.android.Obbetia.ui.baobiao.kc.BaoBiaoKCPop;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.BaoBiaoDatePop;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.BaoBiaoPopChildBaen;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.Company;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.Office;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 经营损益表
 *
 */
public class BaoBiaoSYActivity extends BaseBaoBiaoTestActivity{

	/**
	 * Company or office chip; its click opens BaoBiaoSyPop. In onCreate, users with BM09 == 2 have
	 * its listener cleared so the unit cannot be changed.
	 */
	private CheckBox bao_biao_company_tv;
	/**
	 * Period chip; its label is always the current startTime text, such as the year followed by a
	 * two-digit month.
	 */
	private CheckBox bao_biao_date_tv;
	private CheckBox bao_biao_sy_cylb_tv;//产品类别
	private CheckBox bao_biao_sy_type_tv;
	/**
	 * One handler is reused by both report queries, so any request drives the same loading, empty
	 * and error panels.
	 */
	private CustomResponseHandlerTest mHandler;
	/**
	 * Created anew on each company-chip click and set to null in its dismiss listener.
	 */
	private BaoBiaoSyPop mBaoBiaoPop;
	/**
	 * Unlike mBaoBiaoPop, this is created lazily once and reused for every later date-chip click.
	 */
	private BaoBiaoDatePop mBaoBiaoDatePop;
	private ViewSwitcher mViewSwitcher;
	/**产品类别**/
	private String cxlb = "0";
	/**月度  1，累计 2**/
	private String dateType = "1";
	/**部门编号**/
	private String bmids = "";
	/**1 分公司 2 办事处**/
	private String type="1";
	/**
	 * currYear and currMonth are kept separately so the date chip can rebuild startTime after
	 * either part changes.
	 */
	private String currYear;
	private String currMonth;
	/**
	 * Period parameter sent with both queries. It is year plus zero-padded month from the calendar
	 * or onReturnDate, or the raw string from onReturnDate2.
	 */
	private String startTime;
	private SimpleAdapter mAdapter;
	/**1公司汇总，2分公司汇总 **/
	private int mType=1;
	
	/**
	 * Initial column widths are replaced in onCreate with density-scaled pixels before findViews
	 * builds any header, so these defaults never reach a view.
	 */
	private int mWidth=160;
	private int mBigWidth =280;
	/**
	 * One shared LayoutParams instance gives every separator from getLineView a width of 1 px and
	 * the parent's height. Header group widths count this 1 px per separator.
	 */
	ViewGroup.LayoutParams linelp=new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * Parsed once and reused as the background of every separator line.
	 */
	int color=Color.parseColor("#adb1b4");
	// img 的 src 为 drawable 资源 id
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			// A Drawable starts with empty bounds, so without this the inline image would take no
			// space and not be drawn.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViews looks up the chips and switcher.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bao_biao_sy_layot);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 120 dp to pixels. For example, at density 2.0 mWidth becomes 240 px, the width
		// of every header cell and column.
		mWidth = (int) (120*dm.density);
		mBigWidth = (int)(260*dm.density);
		Calendar c=Calendar.getInstance();
		currYear = c.get(Calendar.YEAR)+"";
		// Calendar.MONTH is zero-based, hence the +1. Month index 2 becomes "3", which the next
		// line pads to "03", so startTime always has a two-digit month.
		currMonth = (c.get(Calendar.MONTH)+1)+"";
		if(currMonth.length()<2)currMonth="0"+currMonth;
		startTime = currYear+currMonth;
		// Builds the chips and the initial headquarters header while mType is still 1. The role
		// branch below may then change mType and the chip labels.
		findViews();
		mHandler = new CustomResponseHandlerTest(mContext,false){

			@Override
			public void onSuccess(int statusCode, String content) {
				// Parses the response body; type 1 marks a usable result whose listData and keys
				// feed the table.
				BaobiaoSYBaen baen = new BaobiaoSYBaen(content);
				if(baen.type==1){
					// initViews calls getDataKeyAndVar, which rebuilds the header for the current
					// mType, so header and rows stay consistent.
					initViews(baen.listData, baen.keys);
					// Child 1 is the table; child 0 is the status panel driven by viewSwitcher.
					BaoBiaoSYActivity.this.mViewSwitcher.setDisplayedChild(1);
				}else{
					viewSwitcher(2);
				}
			}

			@Override
			public void onStart() {
				// Shows the loading state as soon as any report request starts, hiding the
				// previous table.
				BaoBiaoSYActivity.this.viewSwitcher(1);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				viewSwitcher(3);
			}
			
		};
		// BM09 picks the starting view. With 2 the user is fixed to their own unit, with 1 they
		// start on their branch's office list, and any other value opens the headquarters summary.
		if(AppContext.getInstance().user.BM09==2){
			bao_biao_company_tv.setOnClickListener(null);
			bao_biao_company_tv.setClickable(false);
			// The label is the part after the dash only when the name splits into exactly two
			// parts; otherwise the chip keeps its headquarters default text.
			String bm [] = AppContext.getInstance().user.BM02.split("-");
			if(bm.length==2){
				bao_biao_company_tv.setText(bm[1]);
				bao_biao_company_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
						imageGetter, null));
			}
			// With bmids set to the user's own unit, queryStockDetail requests the breakdown using
			// the default type "1".
			bmids = AppContext.getInstance().czy.BM01;
			queryStockDetail();
		}else if(AppContext.getInstance().user.BM09==1){
//			分公司
			bao_biao_company_tv.setText("分公司");
			bao_biao_company_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
					imageGetter, null));
			String fgs = AppContext.getInstance().czy.BM01;
			// queryOfficeList sets mType to 2 and, once the office list arrives, builds bmids from
			// the branch and its offices before querying.
			queryOfficeList(fgs);
		}else{
			queryQryQgsybWx();
		}
	}
	/**
	 * Always shows child 0, the status panel. type 1 shows the progress bar, 2 the no-data panel,
	 * and any other value the no-network panel; exactly one of the three is visible.
	 */
	private void viewSwitcher(int type){
		mViewSwitcher.setDisplayedChild(0);
		ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.loading_view_progressBar);
		LinearLayout notdata_lt = (LinearLayout) this.findViewById(R.id.notdata_lt);
		LinearLayout notnetwork_lt = (LinearLayout) this.findViewById(R.id.notnetwork_lt);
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
	private void findViews(){
		// Must come before initHead and the chip setup, since the handlers and viewSwitcher use
		// it.
		mViewSwitcher = (ViewSwitcher) this.findViewById(R.id.bao_biao_kcmx_swit);
		initHead();
		initCompanyAndDateViews();
		bao_biao_sy_type_tv = (CheckBox) findViewById(R.id.bao_biao_sy_type_tv);
		bao_biao_sy_cylb_tv = (CheckBox) findViewById(R.id.bao_biao_sy_cylb_tv);

		// The chip defaults to monthly, matching dateType "1" below, so label and query parameter
		// agree before the first selection.
		bao_biao_sy_type_tv.setText("月度");
		bao_biao_sy_type_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
				imageGetter, null));
		dateType="1";
		bao_biao_sy_type_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
				// Options are written as "id&name" pairs separated by "/". Each pair becomes a map
				// with "id" and "name" for BaoBiaoKCPop. For example, "2&累计" yields id "2", name
				// "累计".
				String vars[] = "1&月度/2&累计".split("/");
				for(int i=0;i<vars.length;i++){
					String f[] = vars[i].split("&");
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("id", f[0]);
					hashMap.put("name", f[1]);
					list.add(hashMap);
				}
				BaoBiaoKCPop pop = new BaoBiaoKCPop(BaoBiaoSYActivity.this,list);
				pop.setBaoBiaoKCPopCallback(new BaoBiaoKCPop.BaoBiaoKCPopCallback() {

					@Override
					public void onSelectItem(String id, String name) {
						dateType = id;
						bao_biao_sy_type_tv.setText(name);
						bao_biao_sy_type_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
								imageGetter, null));
						// Re-runs whichever report is showing. For mType 2 the current bmids and
						// type are reused, so only the period type changes.
						if(mType==1){
							queryQryQgsybWx();
						}else{
							queryStockDetail();
						}
					}
					
				});
				pop.setOnDismiss(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Clicking a CheckBox toggles its checked state. Unchecking on dismiss
						// returns the chip to its idle look whichever way the popup closes.
						bao_biao_sy_type_tv.setChecked(false);
					}
				});
				pop.showAsDropDown(v);
			}
		});
		
		bao_biao_sy_cylb_tv.setText("全部");
		bao_biao_sy_cylb_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
				imageGetter, null));
		// The category starts at "0", matching the "全部" label set above.
		cxlb = "0";
		bao_biao_sy_cylb_tv.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
				// Same "id&name" format as the period-type options; the chosen id is sent as cxlb
				// with either query.
				String vars[] = "0&全部/1&彩电/2&白电/3&多元".split("/");
				for(int i=0;i<vars.length;i++){
					String f[] = vars[i].split("&");
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("id", f[0]);
					hashMap.put("name", f[1]);
					list.add(hashMap);
				}
				BaoBiaoKCPop pop = new BaoBiaoKCPop(BaoBiaoSYActivity.this,list);
				pop.setBaoBiaoKCPopCallback(new BaoBiaoKCPop.BaoBiaoKCPopCallback() {

					@Override
					public void onSelectItem(String id, String name) {
						cxlb = id;
						bao_biao_sy_cylb_tv.setText(name);
						bao_biao_sy_cylb_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
								imageGetter, null));
						// As with the period type, only cxlb changes and the current unit and
						// period are kept.
						if(mType==1){
							queryQryQgsybWx();
						}else{
							queryStockDetail();
						}
					}
					
				});
				pop.setOnDismiss(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						bao_biao_sy_cylb_tv.setChecked(false);
					}
				});
				pop.showAsDropDown(v);
			}
		});
	}
	private void initCompanyAndDateViews() {
		bao_biao_company_tv = (CheckBox) findViewById(R.id.bao_biao_company_tv);
		// Default label for the headquarters summary, paired with mType = 1 below. onCreate
		// overwrites it for users with BM09 of 1 or 2.
		bao_biao_company_tv.setText("营销总部损益汇总");
		bao_biao_company_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
				imageGetter, null));
		mType=1;
		bao_biao_company_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup gets the user's BM09, which decides which units it lists.
				mBaoBiaoPop = new BaoBiaoSyPop(BaoBiaoSYActivity.this, 
						AppContext.getInstance().user.BM09);
				mBaoBiaoPop.setBaoBiaoPopCallback(new BaoBiaoSyPop.BaoBiaoPopCallback() {

					@Override
					public void onRefresh(Company company) {
//						点击分公司项
						bao_biao_company_tv.setText(company.FGSNAME);
						bao_biao_company_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
								imageGetter, null));
						// type "1" makes the later breakdown query treat bmids as a branch with
						// its offices. queryOfficeList fills bmids before querying.
						type="1";
//						获取办事处
						queryOfficeList(company.FGS01);
						mBaoBiaoPop.dismiss();
						System.out.println("点击分公司------------");
					}

					@Override
					public void onChildItemRefresh(Company company,
							Office office) {
						bao_biao_company_tv.setText(office.BM02);
						bao_biao_company_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
								imageGetter, null));
						// A single office sets bmids to just that code and type to "2" before
						// queryStockDetail.
						bmids = office.BM01;
						System.out.println("点击办事处---");
						type="2";
						queryStockDetail();
						mBaoBiaoPop.dismiss();
						
					}

					@Override
					public void onTopItemRefresh() {
						// Users with BM09 == 2 never reach this callback, because onCreate cleared
						// the chip's click listener. So only 1 and other values are handled here.
						int bm = AppContext.getInstance().user.BM09;
						System.out.println("bm---onTopItemRefresh----"+bm);
						if(bm==1){
							bao_biao_company_tv.setText("分公司");
							// The whole branch again, as at the start: its own code and its offices.
							type="1";
							queryOfficeList(AppContext.getInstance().czy.BM01);
						}else{
//							是总部职员
							bao_biao_company_tv.setText("营销总部损益汇总");
							queryQryQgsybWx();
						}
						bao_biao_company_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
								imageGetter, null));
						mBaoBiaoPop.dismiss();
						
						
					}

					@Override
					public void onOfficeTopItemRefresh() {
						mBaoBiaoPop.dismiss();
					}
				});
				mBaoBiaoPop.setDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						bao_biao_company_tv.setChecked(false);
						// Both chips are unchecked because either popup's dismissal resets both.
						// Clearing mBaoBiaoPop lets the next click build a fresh popup.
						bao_biao_date_tv.setChecked(false);
						mBaoBiaoPop=null;
					}
				});
				v.getParent();
				// Anchored to the chip's parent so the popup drops below the whole filter row
				// rather than the single chip.
				mBaoBiaoPop.showAsDropDown((View)v.getParent());
			}
		});
		
		bao_biao_date_tv = (CheckBox) findViewById(R.id.bao_biao_date_tv);
		bao_biao_date_tv.setText(currYear+currMonth);
		System.out.println("日期："+currYear+currMonth);
		bao_biao_date_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
				imageGetter, null));
		bao_biao_date_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The date popup and its callbacks are set up only on the first click and kept for
				// later clicks.
				if(mBaoBiaoDatePop==null){
					mBaoBiaoDatePop = new BaoBiaoDatePop(BaoBiaoSYActivity.this);
					mBaoBiaoDatePop.setBaoBiaoDatePopCallback(new BaoBiaoDatePop.BaoBiaoDatePopCallback() {
						
						@Override
						public void onReturnDate(String date, String y, String m) {
							currYear = y;
							currMonth = m;
							// Pads a one-character month, so "7" becomes "07". startTime then
							// matches the format built in onCreate.
							if(currMonth.length()==1){
								currMonth="0"+m;
							}
							startTime = currYear+currMonth;
							// The query starts before the label update and dismiss; the response
							// comes back asynchronously through mHandler.
							if(mType==1){
								queryQryQgsybWx();
							}else{
								queryStockDetail();
							}
							bao_biao_date_tv.setText(currYear+currMonth);
							bao_biao_date_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
									imageGetter, null));
							
							mBaoBiaoDatePop.dismiss();
						}

						@Override
						public void onReturnDate2(String date) {
							System.out.println("日期回调方法");
							// This variant takes the date string as-is for both startTime and the
							// chip label, without splitting or padding.
							startTime = date;
							if(mType==1){
								queryQryQgsybWx();
							}else{
								queryStockDetail();
							}
							bao_biao_date_tv.setText(date);
							bao_biao_date_tv.append(Html.fromHtml("&nbsp;&nbsp<img src='2130837549' align='middle' />",
									imageGetter, null));
							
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
	private void initViews(ArrayList<HashMap<String, Object>> datas,String keys[]){
		// The header's scroll view is looked up each time a result arrives, because initHead has
		// just rebuilt its content.
		CHScrollView headerScroll = (CHScrollView) findViewById(R.id.item_scroll_title);
//		初始化customViews
		mHScrollViews.clear();
		mHScrollViews.add(headerScroll);
		mListView = (ListView)findViewById(R.id.scroll_list);
		ArrayList<HashMap<String, String>> arrayList = getDataKeyAndVar();
		System.out.println("initview-----------------------");
		// The adapter receives the row maps, the response keys and the key/label column list,
		// whose order must match the header cells built by initHead.
		mAdapter = new ScrollAdapter(BaoBiaoSYActivity.this, datas, R.layout.bao_biao_sy_list_item,keys,arrayList,new int[]{1,2});
		mListView.setAdapter(mAdapter);
		// Posted so it runs after the list has laid out, returning the header and every registered
		// scroll view to the left edge together.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				headerScroll.scrollTo(0, 0);
				for (int i = 0; i < mHScrollViews.size(); i++) {
					mHScrollViews.get(i).scrollTo(0,  0);
				}
			}
		});
	}
	/**
	 * 获取key-var
	 * @return
	 */
	private ArrayList<HashMap<String, String>> getDataKeyAndVar(){
		// Rebuilds the header for the current mType before the column list is returned, so every
		// new result also refreshes the header.
		initHead();
		String spec = "";
		if(mType==1){
			// Each "KEY&label" entry becomes one column in order, starting with the unit-name
			// column: FGSMC here, BSCMC for the breakdown. An entry without "&" would make
			// childVars[1] throw.
			spec = "FGSMC&分公司/LX&类型/NRW&年任务/JHK&净回款/JHKWCL&净回款完成率/ZHK&总回款/ZHKWCL&总回款完成率/XSSL&销售数量(台)/XSJE&销售额/XSWCL&销售额完成率/JSMLJE&结算价毛利额/JSMLL&结算价毛利率/FL&返利/XZFY&现政费用/ZCFYXJ&小计/ZCFYL&政策费用率/JSCLJE&创利额/JSCLL&创利率/FGFY&定额业务费/RLFY&人力费用/WLFY&物力费用/GGCX&广告促销/WXFY&维修费用/CWFY&财务费用/TSFY&特殊费用/YYFYXJ&小计/YYFYL&营运费用率/QTYWSZ&其他业务收支/BFJSS&报废机损失/ZCJZSS&资产减值损失/YYSJJFJ&营业税金及附加/SQLR&结算价税前利润/SDS&所得税/SHLR&结算价税后利润/NHJJSJC&内核价与结算价之差/GXBTXJ&各项补贴小计/NHJLR&内核价利润";
		}else{
			System.out.println("分公司办事处：");
			spec = "BSCMC&办事处/LX&类型/NRW&年任务/XXNRW&线下年任务/JHK&净回款/XXJHK&其中:线下净回款/XXJHKWCL&线下净回款完成率/ZHK&总回款/XXZHK&其中:线下总回款/XXZHKWCL&线下总回款完成率/XSSL&销售数量(台)/XSJE&销售额/XSWCL&销售额完成率/MLJE&毛利额/MLL&毛利率/FL&返利/FLBT&其中:返利补贴/XZFY&现政费用/ZBBT&总部补贴/ZCFYXJ&小计/ZCFYL&政策费用率/CLJE&创利额/CLL&创利率/DEYWF&定额业务费/RLFY&人力费用/WLFY&物力费用/GGCX&广告促销/WXFY&维修费用/CWFY&财务费用/TSFY&特殊费用/YYFYXJ&小计/YYFYL&营运费用率/ZDZBT&阵地战补贴/JKBT&减亏补贴/TZXJ&小计/QTBT&其他补贴/QTYWSZ&其他业务收支/BFJSS&报废机损失/YSZKBB&应收账款拨备/CHKHFY&存货考核费用/LR&利润/SNFYKHTZ&上年费用考核调整/SJLR&实际利润";
		}
		String keyVars[] = spec.split("/");
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		for(int i=0;i<keyVars.length;i++){
			HashMap<String, String> hashMaps = new HashMap<String, String>();
			String childVars[] = keyVars[i].split("&");
			hashMaps.put("keyName", childVars[0]);
			hashMaps.put("var", childVars[1]);
			arrayList.add(hashMaps);
		}
		return arrayList;
	}
	private void initHead(){
		// mType 1 builds the headquarters header; any other value delegates to initFenCompany.
		if(mType==1){
			String leftSpec = "LX&类型";
			String incomeSpec = "NRW&年任务/JHK&净回款/JHKWCL&净回款完成率/ZHK&总回款/ZHKWCL&总回款完成率/XSSL&销售数量(台)/XSJE&销售额/XSWCL&销售额完成率/MLJE&结算价毛利额/MLL&结算毛利率";
			String policySpec = "FL&返利/XZFY&现政费用/ZCFYXJ&小计";
			String policyRateSpec = "ZCFYL&政策费用率/JSCLJE&创利额/CLL&创利率";
			String expenseSpec = "FGFY&定额业务费/RLFY&人力费用/WLFY&物力费用/GGCX&广告促销/WXFY&维修费用/CWFY&财务费用/TSFY&特殊费用/YYFYXJ&小计";
			String expenseRateSpec = "YYFYL&营运费用率";
			String singleSpec = "QTYWSZ&其他业务收支/BFJSS&报废机损失/ZCJZSS&资产减值损失/YYSJJFJ&营业税金及附加";
			String profitSpec = "SQLR&结算价税前利润/SDS&所得税/SHLR&结算价税后利润";
			String attachmentSpec = "NHJJSJC&内核价与结算价之差/GXBTXJ&各项补贴小计/NHJLR&内核价利润";
			TextView bao_biao_header2 = (TextView)findViewById(R.id.bao_biao_header26);
			bao_biao_header2.setText("部门");
			LinearLayout bao_biao_sy_items_lineLayout = (LinearLayout)findViewById(R.id.bao_biao_sy_items_lineLayout);
			// Old header cells are removed first, so repeated calls do not stack headers.
			bao_biao_sy_items_lineLayout.removeAllViews();
			ArrayList<HashMap<String, String>> tempList = parseSpec(leftSpec);
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				bao_biao_sy_items_lineLayout.addView(tv);
				bao_biao_sy_items_lineLayout.addView(getLineView());
			}

			// d counts the columns under the "收入" title so its group width can be set: 10 income,
			// 3 policy and 3 rate columns give d = 16.
			int d=0;
			View view = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.LinearLayout);
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			textView1.setText("收入");
			tempList = parseSpec(incomeSpec);
			d+=tempList.size();
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				layout.addView(tv);
				layout.addView(getLineView());
			}

			View viewchild = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
			LinearLayout layoutchild = (LinearLayout)viewchild.findViewById(R.id.LinearLayout);
			TextView textView11 = (TextView) viewchild.findViewById(R.id.textView1);
			textView11.setText("政策费用");
			tempList = parseSpec(policySpec);
			d+=tempList.size();
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				layoutchild.addView(tv);
				// No separator after the last cell of a nested group; the parent adds one after
				// the group instead.
				if(i<tempList.size()-1){
					layoutchild.addView(getLineView());
				}
			}
			// A group of n columns is n cells of mWidth plus n - 1 separators of 1 px. For the 3
			// policy columns this is 3 * mWidth + 2.
			layout.addView(viewchild,new ViewGroup.LayoutParams(mWidth*tempList.size()+(tempList.size()*1-1), ViewGroup.LayoutParams.MATCH_PARENT));
			layout.addView(getLineView());

			tempList = parseSpec(policyRateSpec);
			d+=tempList.size();
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				layout.addView(tv);
				if(i<tempList.size()-1){
					layout.addView(getLineView());
				}
			}
			// 16 columns with 15 separators inside: 10 after the income cells, 2 within the policy
			// group, 1 after it and 2 among the rate cells. The width is mWidth * 16 + 15.
			bao_biao_sy_items_lineLayout.addView(view,new ViewGroup.LayoutParams(mWidth*d+d-1, ViewGroup.LayoutParams.MATCH_PARENT));
			bao_biao_sy_items_lineLayout.addView(getLineView());


			// columns counts the cells under the "支出" title: the operating-expense group and the
			// rate column that follows it.
			int columns=0;
			View view2 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
			LinearLayout layout2 = (LinearLayout)view2.findViewById(R.id.LinearLayout);
			TextView textView12 = (TextView) view2.findViewById(R.id.textView1);
			textView12.setText("支出");

			View view22 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
			LinearLayout layout22 = (LinearLayout)view22.findViewById(R.id.LinearLayout);
			TextView textView13 = (TextView) view22.findViewById(R.id.textView1);
			textView13.setText("营运费用");
			tempList = parseSpec(expenseSpec);
			columns+=tempList.size();
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				layout22.addView(tv);
				if(i<tempList.size()-1){
					layout22.addView(getLineView());
				}
			}
			layout2.addView(view22,new ViewGroup.LayoutParams(mWidth*tempList.size()+tempList.size()-1, ViewGroup.LayoutParams.MATCH_PARENT));
			layout2.addView(getLineView());

			tempList = parseSpec(expenseRateSpec);
			columns+=tempList.size();
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				layout2.addView(tv);
				if(i<tempList.size()-1){
					layout2.addView(getLineView());
				}
			}
			// columns = 8 + 1 = 9 columns with 8 separators: 7 inside the expense group, 1 after it.
			bao_biao_sy_items_lineLayout.addView(view2,new ViewGroup.LayoutParams(mWidth*columns+columns-1, ViewGroup.LayoutParams.MATCH_PARENT));
			bao_biao_sy_items_lineLayout.addView(getLineView());

			View view3 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
			LinearLayout layout3 = (LinearLayout)view3.findViewById(R.id.LinearLayout);
			TextView textView14 = (TextView) view3.findViewById(R.id.textView1);
			textView14.setText("单列");
			tempList = parseSpec(singleSpec);
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				layout3.addView(tv);
				if(i<tempList.size()-1){
					layout3.addView(getLineView());
				}
			}
			// The "单列" group has 4 columns, so its width is 4 * mWidth + 3.
			bao_biao_sy_items_lineLayout.addView(view3,new ViewGroup.LayoutParams(mWidth*tempList.size()+tempList.size()-1, ViewGroup.LayoutParams.MATCH_PARENT));
			bao_biao_sy_items_lineLayout.addView(getLineView());

			View view4 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
			LinearLayout layout4 = (LinearLayout)view4.findViewById(R.id.LinearLayout);
			TextView textView15 = (TextView) view4.findViewById(R.id.textView1);
			textView15.setText("利润");
			tempList = parseSpec(profitSpec);
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				layout4.addView(tv);
				if(i<tempList.size()-1){
					layout4.addView(getLineView());
				}
			}
			// The profit group has 3 columns, so its width is 3 * mWidth + 2.
			bao_biao_sy_items_lineLayout.addView(view4,new ViewGroup.LayoutParams(mWidth*tempList.size()+tempList.size()-1, ViewGroup.LayoutParams.MATCH_PARENT));
			bao_biao_sy_items_lineLayout.addView(getLineView());

			View view5 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
			LinearLayout layout5 = (LinearLayout)view5.findViewById(R.id.LinearLayout);
			TextView textView16 = (TextView) view5.findViewById(R.id.textView1);
			textView16.setText("附列资料");
			tempList = parseSpec(attachmentSpec);
			for(int i=0;i<tempList.size();i++){
				TextView tv = getTextView(tempList.get(i).get("var").toString());
				layout5.addView(tv);
				if(i<tempList.size()-1){
					layout5.addView(getLineView());
				}
			}
			// The supplementary group ends the headquarters header and, like every other group
			// here, is followed by a separator.
			bao_biao_sy_items_lineLayout.addView(view5,new ViewGroup.LayoutParams(mWidth*tempList.size()+tempList.size()-1, ViewGroup.LayoutParams.MATCH_PARENT));
			bao_biao_sy_items_lineLayout.addView(getLineView());
		}else{
			initFenCompany();
		}
	}
	/**
	 * Builds the breakdown header used when mType is not 1. The income group has 13 income, 5
	 * policy and 3 rate columns, and the last three columns sit at top level without a group
	 * title.
	 */
	private void initFenCompany(){
		System.out.println("initFenCompany-------------");
		String leftSpec = "LX&类型";
		String incomeSpec = "NRW&年任务/XXNRW&线下年任务/JHK&净回款/XXJHK&其中:线下净回款/XXJHKWCL&线下净回款完成率/ZHK&总回款/XXZHK&其中:线下总回款/XXZHKWCL&线下总回款完成率/XSSL&销售数量(台)/XSJE&销售额/XSWCL&销售额完成率/MLJE&毛利额 /MLL&毛利率";
		String policySpec = "FL&返利/FLBT&其中:返利补贴/XZFY&现政费用/ZBBT&总部补贴/ZCFYXJ&小计";
		String policyRateSpec = "ZCFYL&政策费用率/CLJE&创利额/CLL&创利率";
		String expenseSpec = "FGFY&定额业务费/RLFY&人力费用/WLFY&物力费用/GGCX&广告促销/WXFY&维修费用/CWFY&财务费用/TSFY&特殊费用/YYFYXJ&小计";
		String expenseRateSpec = "YYFYL&营运费用率/GGBT&阵地战补贴/JKBT&减亏补贴/TZXJ&小计";
		String singleSpec = "QTBT&其他补贴/QTYWSZ&其他业务收支/BFJSS&报废机损失/YSZKBB&应收账款拨备/CHKHFY&存货考核费用";
		String attachmentSpec = "LR&利润/SNFYKHTZ&上年费用考核调整/SJLR&实际利润";
		TextView bao_biao_header2 = (TextView)findViewById(R.id.bao_biao_header26);
		bao_biao_header2.setText("部门");
		LinearLayout bao_biao_sy_items_lineLayout = (LinearLayout)findViewById(R.id.bao_biao_sy_items_lineLayout);
		// Clears the previous header so switching from the headquarters layout leaves no old cells
		// behind.
		bao_biao_sy_items_lineLayout.removeAllViews();
		ArrayList<HashMap<String, String>> tempList = parseSpec(leftSpec);
		for(int i=0;i<tempList.size();i++){
			TextView tv = getTextView(tempList.get(i).get("var").toString());
			bao_biao_sy_items_lineLayout.addView(tv);
			bao_biao_sy_items_lineLayout.addView(getLineView());
		}

		int d=0;
		View view = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.LinearLayout);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText("收入");
		tempList = parseSpec(incomeSpec);
		d+=tempList.size();
		for(int i=0;i<tempList.size();i++){
			TextView tv = getTextView(tempList.get(i).get("var").toString());
			layout.addView(tv);
			layout.addView(getLineView());
		}

		View viewchild = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
		LinearLayout layoutchild = (LinearLayout)viewchild.findViewById(R.id.LinearLayout);
		TextView textView11 = (TextView) viewchild.findViewById(R.id.textView1);
		textView11.setText("政策费用");
		tempList = parseSpec(policySpec);
		d+=tempList.size();
		for(int i=0;i<tempList.size();i++){
			TextView tv = getTextView(tempList.get(i).get("var").toString());
			layoutchild.addView(tv);
			if(i<tempList.size()-1){
				layoutchild.addView(getLineView());
			}
		}
		// The 5-column policy group is 5 * mWidth + 4 wide.
		layout.addView(viewchild,new ViewGroup.LayoutParams(mWidth*tempList.size()+(tempList.size()*1-1), ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(getLineView());

		tempList = parseSpec(policyRateSpec);
		d+=tempList.size();
		for(int i=0;i<tempList.size();i++){
			TextView tv = getTextView(tempList.get(i).get("var").toString());
			layout.addView(tv);
			if(i<tempList.size()-1){
				layout.addView(getLineView());
			}
		}
		// d is 13 + 5 + 3 = 21 here, giving a width of mWidth * 21 + 20.
		bao_biao_sy_items_lineLayout.addView(view,new ViewGroup.LayoutParams(mWidth*d+d-1, ViewGroup.LayoutParams.MATCH_PARENT));
		bao_biao_sy_items_lineLayout.addView(getLineView());


		int columns=0;
		View view2 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
		LinearLayout layout2 = (LinearLayout)view2.findViewById(R.id.LinearLayout);
		TextView textView12 = (TextView) view2.findViewById(R.id.textView1);
		textView12.setText("支出");

		View view22 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
		LinearLayout layout22 = (LinearLayout)view22.findViewById(R.id.LinearLayout);
		TextView textView13 = (TextView) view22.findViewById(R.id.textView1);
		textView13.setText("营运费用");
		tempList = parseSpec(expenseSpec);
		columns+=tempList.size();
		for(int i=0;i<tempList.size();i++){
			TextView tv = getTextView(tempList.get(i).get("var").toString());
			layout22.addView(tv);
			if(i<tempList.size()-1){
				layout22.addView(getLineView());
			}
		}
		layout2.addView(view22,new ViewGroup.LayoutParams(mWidth*tempList.size()+tempList.size()-1, ViewGroup.LayoutParams.MATCH_PARENT));
		layout2.addView(getLineView());

		// Here columns holds only the 8 expense columns, so the "支出" title spans 8 * mWidth + 7.
		// The rate columns form the separate "调剂" group below.
		bao_biao_sy_items_lineLayout.addView(view2,new ViewGroup.LayoutParams(mWidth*columns+columns-1, ViewGroup.LayoutParams.MATCH_PARENT));
		bao_biao_sy_items_lineLayout.addView(getLineView());

		View view3 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
		LinearLayout layout3 = (LinearLayout)view3.findViewById(R.id.LinearLayout);
		TextView textView14 = (TextView) view3.findViewById(R.id.textView1);
		textView14.setText("调剂");
		tempList = parseSpec(expenseRateSpec);
		for(int i=0;i<tempList.size();i++){
			TextView tv = getTextView(tempList.get(i).get("var").toString());
			layout3.addView(tv);
			if(i<tempList.size()-1){
				layout3.addView(getLineView());
			}
		}
		// The "调剂" group has 4 columns, so its width is 4 * mWidth + 3.
		bao_biao_sy_items_lineLayout.addView(view3,new ViewGroup.LayoutParams(mWidth*tempList.size()+tempList.size()-1, ViewGroup.LayoutParams.MATCH_PARENT));
		bao_biao_sy_items_lineLayout.addView(getLineView());

		View view4 = LayoutInflater.from(mContext).inflate(R.layout.test_head, null);
		LinearLayout layout4 = (LinearLayout)view4.findViewById(R.id.LinearLayout);
		TextView textView15 = (TextView) view4.findViewById(R.id.textView1);
		textView15.setText("单列");
		tempList = parseSpec(singleSpec);
		for(int i=0;i<tempList.size();i++){
			TextView tv = getTextView(tempList.get(i).get("var").toString());
			layout4.addView(tv);
			if(i<tempList.size()-1){
				layout4.addView(getLineView());
			}
		}
		// The "单列" group has 5 columns, so its width is 5 * mWidth + 4.
		bao_biao_sy_items_lineLayout.addView(view4,new ViewGroup.LayoutParams(mWidth*tempList.size()+tempList.size()-1, ViewGroup.LayoutParams.MATCH_PARENT));
		bao_biao_sy_items_lineLayout.addView(getLineView());

		tempList = parseSpec(attachmentSpec);
		// These final cells are added directly to the header row with separators only between
		// them, so the row ends without a trailing line.
		for(int i=0;i<tempList.size();i++){
			TextView tv = getTextView(tempList.get(i).get("var").toString());
			bao_biao_sy_items_lineLayout.addView(tv);
			if(i<tempList.size()-1){
				bao_biao_sy_items_lineLayout.addView(getLineView());
			}
		}
	}
	private View getLineView(){
		// Each call makes a new view, since a view can have only one parent; only the LayoutParams
		// instance is shared.
		View view = new View(mContext);
		view.setBackgroundColor(color);
		view.setLayoutParams(linelp);
		return view;
	}
	private TextView getTextView(String text){
		TextView tv = new TextView(BaoBiaoSYActivity.this);
		tv.setText(text);
		// Every header cell is exactly mWidth wide, the unit that all group widths above are
		// computed from.
		tv.setLayoutParams(new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		return tv;
	}
	/**
	 * Splits "KEY&label/KEY&label" into maps with "keyName" and "var". An empty part between
	 * slashes or an entry without "&" makes childVars[1] throw.
	 */
	private ArrayList<HashMap<String, String>> parseSpec(String spec){
		String keyVars[] = spec.split("/");
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		for(int i=0;i<keyVars.length;i++){
			HashMap<String, String> hashMaps = new HashMap<String, String>();
			String childVars[] = keyVars[i].split("&");
			hashMaps.put("keyName", childVars[0]);
			hashMaps.put("var", childVars[1]);
			arrayList.add(hashMaps);
		}
		return arrayList;
	}
	@Override
	protected void clickItemChild(int position, String key) {

	}
	private void queryStockDetail(){
		// Setting mType to 2 before the request makes the header built on response use the
		// breakdown layout and points the filter chips at this query. type tells the server
		// whether bmids is a branch list ("1") or an office ("2").
		mType=2;
		HttpClient.queryQrySybWx(mHandler, type, dateType, bmids, cxlb, startTime);
	}
	private void queryQryQgsybWx(){
		// The headquarters summary covers all units, so any selected unit is cleared and mType
		// goes back to 1 for the header and filter chips.
		bmids="";
		mType=1;
		HttpClient.queryQryQgsybWx(mHandler, dateType, cxlb, startTime);
	}

	// 获取办事处
	public void queryOfficeList(String fgs01){
		// Branch codes longer than 6 characters are cut to their first 6 before the office lookup;
		// shorter codes pass unchanged.
		if(fgs01.length()>6)
			fgs01 = fgs01.substring(0, 6);
		final String fgs = fgs01;
		// Set now, before any response, so a filter change made while this lookup is pending
		// re-runs the breakdown query.
		mType=2;
		HttpClient.queryOfficeList(new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				BaoBiaoPopChildBaen baen = new BaoBiaoPopChildBaen(content);
				if (baen.type == 1) {
					// 获取成功
//					查询库存明细
					bmids = "";
					// For BM09 0 the list starts with the cut branch code. For BM09 1 it starts
					// with the user's own unit code, uncut. Any other BM09 starts empty.
					if(AppContext.getInstance().user.BM09==0){
//						公司
						bmids = fgs+",";
					}
					if(AppContext.getInstance().user.BM09==1){
//						分公司
						bmids = AppContext.getInstance().czy.BM01+",";
					}
					// Office codes are appended with commas. A branch "A" with offices "B" and "C"
					// gives "A,B,C,", then "A,B,C" once the last comma is removed. That comma is
					// removed only when at least one office was appended.
					if (baen.listData != null && baen.listData.size() > 0) {
						for (Office itme : baen.listData) {
							bmids += (itme.BM01+",");
						}
						if(!StringUtils.isBlank(bmids))
							bmids = bmids.substring(0, bmids.length()-1);
					}
					// The breakdown query runs only after bmids is complete, so it always carries
					// this lookup's result.
					queryStockDetail();
				}else{
					// A response with another type shows a warning tip but does not change the
					// status panel.
					UIHelper.showTips(BaoBiaoSYActivity.this, R.drawable.tips_warning, "获取数据失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				// A failed request calls the base handler and shows the no-network panel.
				super.onFailure(statusCode, error, content);
				viewSwitcher(3);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}, fgs01);
	}
}
