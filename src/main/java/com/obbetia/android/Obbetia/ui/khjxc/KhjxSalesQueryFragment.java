/*
 * Lets the user pick a sales date range and opens a sales query detail screen for it. Views are
 * bound and listeners attached in onStart, after the layout exists. Tapping either date opens a
 * calendar that writes the picked date into that view. The yesterday, this week and this month
 * buttons fill both dates before querying, while the query button sends whatever dates are shown,
 * along with the operator's department id and the button's type code.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnoro.utis.TimeUtils;
import com.solnoro.wight.CalendarDialog;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;

import java.util.Date;
import java.util.HashMap;

public class KhjxSalesQueryFragment extends Fragment {

	private TextView sales_query_start_date_tv;
	private TextView sales_query_end_date_tv;
	private Button zuori_btn;
	private Button benzhou_btn;
	private Button benyue_btn;
	private Button sales_query_btn;
	private TextView sales_query_bm_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.khjxc_sales_query_fragment, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// sales_query_btn doubles as the marker that views are bound, so later onStart calls do
		// not bind again or attach duplicate listeners.
		if (sales_query_btn == null) {
			findViews();
			setListener();
		}
	}

	private void findViews() {
		sales_query_bm_tv = (TextView) this.getView().findViewById(R.id.sales_query_bm_tv);
		// Shows the user's BM02, while the query itself sends czy.BM01.
		sales_query_bm_tv.setText(AppContext.getInstance().user.BM02);
		sales_query_start_date_tv = (TextView) this.getView().findViewById(R.id.sales_query_start_date_tv);
		// Both dates start as today's date.
		sales_query_start_date_tv.setText(TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));
		sales_query_end_date_tv = (TextView) this.getView().findViewById(R.id.sales_query_end_date_tv);
		sales_query_end_date_tv.setText(TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));
		zuori_btn = (Button) this.getView().findViewById(R.id.zuori_btn);
		benzhou_btn = (Button) this.getView().findViewById(R.id.benzhou_btn);
		benyue_btn = (Button) this.getView().findViewById(R.id.benyue_btn);
		sales_query_btn = (Button) this.getView().findViewById(R.id.sales_query_btn);
	}

	private void setListener() {
		sales_query_start_date_tv.setOnClickListener(new OpenCalendarListener());
		sales_query_end_date_tv.setOnClickListener(new OpenCalendarListener());
		zuori_btn.setOnClickListener(new QueryBtnListener(1));
		benzhou_btn.setOnClickListener(new QueryBtnListener(2));
		benyue_btn.setOnClickListener(new QueryBtnListener(3));
		sales_query_btn.setOnClickListener(new QueryBtnListener(0));
	}

	/**
	 * One class serves both date fields; the picked date goes into whichever view was clicked,
	 * captured as v.
	 */
	private class OpenCalendarListener implements View.OnClickListener {
		@Override
		public void onClick(final View v){
			CalendarDialog dialog = new CalendarDialog(getActivity(), R.style.selectorDialog);
			dialog.setOnItemClickListener(new CalendarDialog.OnItemClickListener() {
				@Override
				public void OnItemClick(Date date) {
					((TextView)v).setText(TimeUtils.getTime(date, TimeUtils.DATE_FORMAT_DATE));
				}
			});
			dialog.show();
		}
	}

	private class QueryBtnListener implements View.OnClickListener {
		/**
		 * 0 keeps the dates on screen, 1 sets yesterday for both, 2 sets Monday through Sunday of
		 * the current week, and 3 sets the first of the month through today.
		 */
		private int type = 0;
		
		public QueryBtnListener(int type){
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			if(type == 1){
				String date = TimeUtils.getYesterDate();
				sales_query_start_date_tv.setText(date);
				sales_query_end_date_tv.setText(date);
			}
			if(type == 2){
				HashMap<String,String> map = TimeUtils.getWeekByDate();
				// The map keys must match exactly, including the capitalisation of "SunDay"; a
				// missing key would set the text to null.
				sales_query_start_date_tv.setText(map.get("Monday"));
				sales_query_end_date_tv.setText(map.get("SunDay"));
			}
			if(type == 3){
				String date1 = TimeUtils.getMonthStartDate();
				String date2 = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE);;
				sales_query_start_date_tv.setText(date1);
				sales_query_end_date_tv.setText(date2);
			}
			// The type is also passed on, so the detail screen receives which button started the
			// query.
			String bmId = AppContext.getInstance().czy.BM01;
			String startDate = sales_query_start_date_tv.getText().toString().trim();
			String endDate = sales_query_end_date_tv.getText().toString().trim();
			UIHelper.showSalesQueryDetailAc(getActivity(), bmId, startDate, endDate, type);
		}

	}

}
