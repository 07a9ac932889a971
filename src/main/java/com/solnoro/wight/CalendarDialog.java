/*
 * A dialog that shows a month calendar and returns the picked date. onCreate inflates the layout
 * and passes a date tapped in CalendarView to the registered listener, then dismisses itself. The
 * two buttons step the calendar back or forward one month and rewrite the year and month labels
 * from the view's current values.
 */
package com.solnoro.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.util.Date;

public class CalendarDialog extends Dialog {
	private CalendarView mCalendarView;
	private TextView year_tv, month_tv;
	private Button up_month_btn, next_month_btn;

	public CalendarDialog(Context context, int theme) {
		super(context, theme);
	}

	public CalendarDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_doag);
		mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
		mCalendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date date) {
				// The listener is read at tap time, so it may be set before or after show(); with
				// none set, the tap only closes the dialog.
				if(onItemClickListener!=null){
					onItemClickListener.OnItemClick(date);
				}
				dismiss();
			}
		});
		
		year_tv = (TextView) findViewById(R.id.year_tv);
		month_tv = (TextView) findViewById(R.id.month_tv);
		// The labels add the year and month characters to the calendar's own numbers, so they
		// always reflect whatever month the view currently holds.
		year_tv.setText(mCalendarView.getCurrentYear() + "年");
		month_tv.setText(mCalendarView.getCurrentMonth() + "月");

		up_month_btn = (Button) findViewById(R.id.up_month_btn);
		up_month_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCalendarView.clickLeftMonth();
				year_tv.setText(mCalendarView.getCurrentYear() + "年");
				month_tv.setText(mCalendarView.getCurrentMonth() + "月");
			}
		});
		
		next_month_btn = (Button) findViewById(R.id.next_month_btn);
		next_month_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCalendarView.clickRightMonth();
				year_tv.setText(mCalendarView.getCurrentYear() + "年");
				month_tv.setText(mCalendarView.getCurrentMonth() + "月");
			}
		});
	}
	
	private OnItemClickListener onItemClickListener;
	public interface OnItemClickListener{
		void OnItemClick(Date date);
	}
	public void setOnItemClickListener(OnItemClickListener listener){
		this.onItemClickListener = listener;
	}
}
