package com.obbetia.android.Obbetia.wight.wheelview;

import android.os.Build;
import android.view.View;
import android.widget.NumberPicker;

import com.obbetia.allhere.R;

import java.util.Calendar;

/**
 * Date picker on the year/month/day wheels of an inflated timepicker layout (the hour and minute
 * wheels stay hidden). The day wheel always offers exactly the days of the chosen month.
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/** Screen height in px; sets the wheels' text size. */
	public int screenheight;

	public WheelMain(View view) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		view.findViewById(R.id.hour).setVisibility(View.GONE);
		view.findViewById(R.id.min).setVisibility(View.GONE);
	}

	/**
	 * month is 0-based like Calendar.MONTH.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setValue(year);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		wv_month.setValue(month + 1);
		wv_day.setMinValue(1);
		updateDays();
		wv_day.setValue(day);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
		if (Build.VERSION.SDK_INT >= 29 && screenheight > 0) {
			float textSize = screenheight / 100 * 3;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
		}
	}

	/** Limits the day wheel to the length of the chosen month; a day past its end becomes the last one. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** e.g. "2024-3-5". */
	public String getTime() {
		return wv_year.getValue() + "-" + wv_month.getValue() + "-" + wv_day.getValue();
	}

	/** yyyy-MM-dd, e.g. "2024-03-05". */
	public String getTime2() {
		return String.format("%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}
}
