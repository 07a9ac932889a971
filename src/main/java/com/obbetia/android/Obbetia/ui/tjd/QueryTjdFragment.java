/*
 * Lets the user pick a date range, a department and a customer, then queries special-price bills
 * and lists them. Views are looked up through the activity in onActivityCreated, given default
 * dates, then wired to listeners, in that order. The chosen department code lives in the
 * department label's tag, with "-1" meaning none. The chosen customer is stored in
 * mSelectCustomerBean and reaches it through the AppContext attribute "TjdQueryData". Every query
 * sends the customer code, the date fields and the operator code to HttpClient.QueryTJD, and the
 * JSON reply is turned into one inflated row per list entry.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.khfl.KhflBmSelectDialog;
import com.obbetia.android.Obbetia.ui.tjd.bean.QueryResultBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TjdCustomerBean;
import com.obbetia.android.Obbetia.wight.wheelview.JudgeDate;
import com.obbetia.android.Obbetia.wight.wheelview.MyAlertDialog;
import com.obbetia.android.Obbetia.wight.wheelview.ScreenInfo;
import com.obbetia.android.Obbetia.wight.wheelview.WheelMain;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 查询特价单
 */
public class QueryTjdFragment extends Fragment {
	protected static final String TAG = "QueryTjdFragment";
	private TextView mStartDay;
	private TextView mEndDay;
	private Button btn_query;
	private TextView mTjdBmName;
	private TextView mTjdKhName;
	private LinearLayout ll_yesterday;
	private LinearLayout ll_this_week;
	private LinearLayout ll_this_month;
	private LinearLayout ll_queryResult;
	private TextView goodorprice;
	/**
	 * Cached customer picker, reused while non-null; resetCustomer nulls it so the next click
	 * builds a fresh one for the current department.
	 */
	private TjdSearchCustomerDialog mCustomerDialog;

	/**
	 * Customer whose WLDW01 is sent as "khdm"; when null an empty "khdm" is sent.
	 */
	private TjdCustomerBean mSelectCustomerBean;
	private AppContext mAppContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.query_tjdfragment_layout, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initviews and setListener use the fields that findviewsById fills.
		// Because lookups go through getActivity(), the fragment's layout must already be in the
		// activity's view tree by now.
		findviewsById();
		initviews();
		setListener();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void findviewsById() {
		mStartDay = (TextView) getActivity().findViewById(R.id.query_start_day);
		mEndDay = (TextView) getActivity().findViewById(R.id.query_end_day);
		mTjdBmName = (TextView) getActivity().findViewById(
				R.id.tjd_query_first_bm_tv);
		mTjdKhName = (TextView) getActivity().findViewById(
				R.id.tjd_query_first_step_username_tv);
		btn_query = (Button) getActivity().findViewById(R.id.btn_tjdquery);
		ll_yesterday = (LinearLayout) getActivity().findViewById(
				R.id.ll_yesterday);
		ll_this_week = (LinearLayout) getActivity().findViewById(
				R.id.ll_this_week);
		ll_this_month = (LinearLayout) getActivity().findViewById(
				R.id.ll_this_month);
		ll_queryResult = (LinearLayout) getActivity().findViewById(
				R.id.ll_query_result);
		goodorprice = (TextView) getActivity().findViewById(R.id.goodorprice);
		// Header text with the price part coloured blue through Html.fromHtml.
		String gprice = "商品/<font color='blue'>价格</font>";
		goodorprice.setText(Html.fromHtml(gprice));
		
		// "-1" marks "no department chosen"; the customer click handler refuses to open the picker
		// while the tag still holds it.
		mTjdBmName.setTag("-1");
	}

	/**
	 * Fills the start field with today and the end field with tomorrow, both as yyyy-MM-dd.
	 */
	private void initviews() {
		
		String sDate = "";
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 设置日期格式
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("00");
		// Calendar.MONTH is zero-based, hence the +1; the "00" pattern pads month and day to two
		// digits, so month index 2 becomes "03".
		sDate += calendar.get(Calendar.YEAR) + "-"
				+ df.format(calendar.get(Calendar.MONTH) + 1) + "-"
				+ df.format(calendar.get(Calendar.DATE));

		mStartDay.setText(sDate);
		// Adding one day rolls over month and year boundaries, so on the last day of a month the
		// end date becomes the first of the next month.
		calendar.add(Calendar.DATE, 1);
		Date date = calendar.getTime();
		mEndDay.setText(sdf.format(date));
	}

	private void setListener() {
		mStartDay.setOnClickListener(new DateOnClick());
		mEndDay.setOnClickListener(new DateOnClick());
		
		// BM09 of 0 or 1 lets the user pick a department. A value of 2 fixes it to the user's own
		// department. Any other value leaves the tag at "-1" with no click handler, so no customer
		// can be chosen.
		if(AppContext.getInstance().user.BM09 == 1 ||AppContext.getInstance().user.BM09 ==0 ){
			// 可以选择部门
			mTjdBmName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final KhflBmSelectDialog dialog = new KhflBmSelectDialog(
							getActivity(), R.style.fullscreen_dialog);
					dialog.setKhflKhSelectCoallBack(new KhflBmSelectDialog.KhflBmSelectCoallBack() {

						@Override
						public void onSelectItemClick(String bm01,
								String bm02, String bm99) {
							// The tag holds the previous department code, so the chosen customer
							// is cleared only when the department actually changes.
							String preKhName = mTjdBmName.getTag().toString();
							// 部门改变时重置已选客户
							if (!preKhName.equals(bm01)) {
								resetCustomer();
							}

							mTjdBmName.setText(bm02);
							mTjdBmName.setTag(bm01);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}else if(AppContext.getInstance().user.BM09 ==2){
			mTjdBmName.setText(AppContext.getInstance().user.BM02);
			// The label shows user.BM02 while the tag, which drives the customer search, takes
			// czy.BM01.
			mTjdBmName.setTag(AppContext.getInstance().czy.BM01);
		}
		

		mTjdKhName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userBM = mTjdBmName.getTag().toString();
				if("-1".equals(userBM)){
					UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择部门");
				}else{

					// The dialog gets the key "TjdQueryData", the same AppContext attribute that
					// refreshFirstDataByCustomer reads the choice from.
					if (mCustomerDialog == null) {
						mCustomerDialog = new TjdSearchCustomerDialog(getActivity(), userBM);
						mCustomerDialog.setBillKey("TjdQueryData");
					}
					// The callback carries no data. Because resetCustomer nulls
					// mSelectCustomerBean first, refreshFirstDataByCustomer always takes its first
					// branch and copies the bean's customer into the field.
					mCustomerDialog.setKhSelectCoallBack(new TjdSearchCustomerDialog.KhSelectCoallBack() {

						@Override
						public void onSelectItemClick() {
							resetCustomer();
							refreshFirstDataByCustomer();
						}
					});
					// Set on every open so a reused dialog searches within the department chosen
					// now.
					mCustomerDialog.setBm(userBM);
					mCustomerDialog.show();
				}
			}
		});


		// All four query triggers share one listener class that dispatches on view id.
		btn_query.setOnClickListener(new QueryOnClick());
		ll_yesterday.setOnClickListener(new QueryOnClick());
		ll_this_week.setOnClickListener(new QueryOnClick());
		ll_this_month.setOnClickListener(new QueryOnClick());

	}

	// 重置客户
	private void resetCustomer() {
		// Clears the selection both here and in the query's own "TjdQueryData" bean held by
		// AppContext. A missing bean is allowed.
		mSelectCustomerBean = null;
		mTjdKhName.setText("");
		// 下次需要重新查询客户列表
		mCustomerDialog = null;
		TJDBillBean bean = (TJDBillBean) mAppContext.getAttribute("TjdQueryData");
		if (bean != null) {
			bean.customName = "";
		}
	}
	// 按所选客户刷新客户名称
	private void refreshFirstDataByCustomer() {
		// The chosen customer is read from the query's bean, not from the dialog callback. A null
		// bean or customer leaves the name field unchanged.
		TJDBillBean bean = (TJDBillBean) mAppContext.getAttribute("TjdQueryData");
		if (bean != null) {
			TjdCustomerBean currentBean = bean.getCustomInfo();
			if (currentBean != null) {
				// With no current selection the bean's customer is adopted as-is; otherwise the
				// name is replaced only when the WLDW01 codes differ.
				if (mSelectCustomerBean == null) {
					mTjdKhName.setText(currentBean == null ? "" : currentBean.getWLDW02());
					mSelectCustomerBean = currentBean;
				} else {
					if (currentBean.getWLDW01() != mSelectCustomerBean.getWLDW01()) {
						mTjdKhName.setText(currentBean == null ? "" : currentBean.getWLDW02());
						mSelectCustomerBean = currentBean;
					}
				}
			}
		}
	}

	private boolean checkInfo() {
		boolean flag = true;
		// Only a start date later than the end date blocks the query. Equal dates, and text that
		// fails to parse (compare_date then returns 0), pass.
		int i = compare_date(mStartDay.getText().toString(), mEndDay.getText()
				.toString());
		if (1 == i) {
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "开始日期不能大于结束日期！");
			flag = false;
		}
		return flag;
	}

	/**
	 * Holds the wheel of the most recently opened date dialog; the save button reads its time from
	 * this field at click time.
	 */
	WheelMain wheelMain;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private void showDateDialog(final TextView mTextView, String titlename) {
		View timepickerview = View.inflate(getActivity(), R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();

		String time = mTextView.getText().toString();

		Calendar calendar = Calendar.getInstance();
		// Text that is not a valid yyyy-MM-dd date leaves the calendar at the current time, so the
		// wheel opens on today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		// Month is passed zero-based, straight from Calendar.
		wheelMain.initDateTimePicker(year, month, day);
		// 设置 dialog
		MyAlertDialog dialog = new MyAlertDialog(getActivity()).builder()
				.setTitle(titlename).setView(timepickerview)
				.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

		// Only the save button writes back to the field that opened the dialog; cancel changes
		// nothing.
		dialog.setPositiveButton("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextView.setText(wheelMain.getTime2());
			}
		});
		dialog.show();
	}

	// 查询特价单 --1 --昨天， 2--本周， 3--本月--， 0--查询按钮点击
	private void QueryTjd(final int type) {
		// The loading dialog opens in onStart and is closed in onFinish, which runs after both
		// success and failure.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(getActivity(), "正在查询");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (statusCode == 200) {
					LogUtil.d(TAG, content);
					// Bodies of four characters or fewer are skipped with no message, and the rows
					// from the previous query stay on screen.
					if (content.length() > 4) {
						getDataAndRefreshList(statusCode, content);
					}
				} else {
					UIHelper.showTips(getActivity(), R.drawable.tips_error,
							"查询数据失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				UIHelper.showTips(getActivity(), R.drawable.tips_error,
						"查询数据失败！");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			}

		};

		RequestParams params = new RequestParams();

		if (mSelectCustomerBean != null) {
			params.put("khdm", mSelectCustomerBean.getWLDW01());
		} else {
			params.put("khdm", "");
		}
		String sTime = "";
		String eTime = "";
		if (type != 0) {
			String[] date = StringUtils.getDate(type);
			sTime = date[0];
			eTime = date[1];
		} else {
			sTime = mStartDay.getText().toString();
			eTime = mEndDay.getText().toString();
		}
		// 开始日期
		mStartDay.setText(sTime);
		// 结束日期
		mEndDay.setText(eTime);

		// 开始日期
		params.put("startDate", mStartDay.getText().toString());
		// 结束日期
		params.put("endDate", mEndDay.getText().toString());
		// czy01
		params.put("czy01", mAppContext.czy.CZY01);

		HttpClient.QueryTJD(handler, params);
	}

	SimpleDateFormat format;

	/**
	 * Rows are cleared and rebuilt only when Gson yields a non-null result.
	 */
	protected void getDataAndRefreshList(int statusCode, String content) {
		Gson gson = new Gson();
		QueryResultBean QueryResultBean = gson.fromJson(content,
				QueryResultBean.class);
		if (QueryResultBean != null) {
			ll_queryResult.removeAllViews();
			for (int i = 0; i < QueryResultBean.tjdList.size(); i++) {

				QueryResultBean.ResultBean resultBean = QueryResultBean.tjdList.get(i);
				View view = View.inflate(mAppContext, R.layout.query_tjd_item,
						null);
				TextView danhao = (TextView) view.findViewById(R.id.danhao);
				TextView khmc = (TextView) view.findViewById(R.id.khmc);
				TextView price = (TextView) view.findViewById(R.id.price);
				TextView date = (TextView) view.findViewById(R.id.date);
				TextView sphj = (TextView) view.findViewById(R.id.sphj);
				danhao.setText(resultBean.DWJGWJ01);
				khmc.setText(resultBean.WLDW02);
				price.setText(resultBean.SPXX02 + "/" + resultBean.KHTJ);
				// Both dates are parsed and re-formatted as yyyy-MM-dd, dropping anything after
				// the date part. If either fails to parse, the date text stays empty but the row
				// is still added.
				format = new SimpleDateFormat("yyyy-MM-dd");
				String pr = resultBean.SPXX02 + "/" + "<font color='blue'>"
						+ resultBean.KHTJ + "</font>";
				price.setText(Html.fromHtml(pr));
				try {
					date.setText(format
							.format((format.parse(resultBean.DWJGWJ02)))
							+ "   至    "
							+ format.format((format.parse(resultBean.DWJGWJ03))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				sphj.setText(resultBean.OAXX);
				ll_queryResult.addView(view);
			}
		}
	}

	// 比较两个日期，前者大于后者返回1，小于返回-1，否则返回0
	public int compare_date(String DATE1, String DATE2) {

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				System.out.println("dt1在dt2后");
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After the view is rebuilt the customer must be picked again, or the next query sends an
		// empty "khdm".
		mSelectCustomerBean = null;
	}

	class DateOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.query_start_day:
				showDateDialog(mStartDay, "开始日期");
				break;
			case R.id.query_end_day:
				showDateDialog(mEndDay, "结束日期");
				break;
			default:
				break;
			}
		}
	}

	class QueryOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each preset button, once checkInfo passes, highlights itself green, turns the other
			// two blue and queries its range. checkInfo checks the fields as they were before the
			// preset overwrites them.
			switch (v.getId()) {
			case R.id.btn_tjdquery: {
				if (checkInfo()) {
					QueryTjd(0);
				}
			}
				break;
			case R.id.ll_yesterday: {
				if (checkInfo()) {
					ll_yesterday.setBackgroundResource(R.drawable.greenbtn);
					ll_this_week
							.setBackgroundResource(R.drawable.btn_blue_select);
					ll_this_month
							.setBackgroundResource(R.drawable.btn_blue_select);
					QueryTjd(1);
				}
			}
				break;
			case R.id.ll_this_week: {
				if (checkInfo()) {
					ll_yesterday
							.setBackgroundResource(R.drawable.btn_blue_select);
					ll_this_week.setBackgroundResource(R.drawable.greenbtn);
					ll_this_month
							.setBackgroundResource(R.drawable.btn_blue_select);
					QueryTjd(2);
				}
			}
				break;
			case R.id.ll_this_month: {
				if (checkInfo()) {
					ll_yesterday
							.setBackgroundResource(R.drawable.btn_blue_select);
					ll_this_week
							.setBackgroundResource(R.drawable.btn_blue_select);
					ll_this_month.setBackgroundResource(R.drawable.greenbtn);
					QueryTjd(3);
				}
			}
				break;
			default:
				break;
			}
		}
	}
}
