/*
 * Draws a seven-row month grid itself: row 0 holds the weekday labels and rows 1 to 6 hold 42 day
 * cells, starting on the Sunday on or before the 1st. The only state that moves is mMonth, kept at
 * midnight on the 1st; the left and right methods shift it by a month and redraw. Drawing and
 * touch handling both map a cell index to a date through dayOfCell, so a tapped cell resolves to
 * the date drawn in it.
 */
package com.solnoro.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Month grid: a row of weekday names (Sunday first) and six weeks. Days of the shown month are
 * dark, today is marked; tapping a day of the shown month reports its date.
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * One weekday row plus six week rows. Six weeks fit any month: a 31-day month starting on a
	 * Saturday fills cells 6 to 36 of 0 to 41.
	 */
	private static final int ROWS = 7;

	/** first day of the shown month */
	private Calendar mMonth;
	private Paint mTextPaint;
	private Paint mTodayPaint;
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		void OnItemClick(Date date);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMonth = Calendar.getInstance();
		// Keeping the day at 1 stops month steps from drifting, since adding a month to the 31st
		// clamps to a shorter month's end. It also makes DAY_OF_WEEK in dayOfCell the weekday of
		// the 1st.
		toFirstDay(mMonth);
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(15 * density);
		mTodayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTodayPaint.setColor(Color.rgb(0x3D, 0x8E, 0xE8));
	}

	private static void toFirstDay(Calendar c) {
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public int getCurrentYear() {
		return mMonth.get(Calendar.YEAR);
	}

	/** 1..12 */
	public int getCurrentMonth() {
		return mMonth.get(Calendar.MONTH) + 1;
	}

	public void clickLeftMonth() {
		mMonth.add(Calendar.MONTH, -1);
		invalidate();
	}

	public void clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		invalidate();
	}

	/** The date shown in grid cell 0..41 (row by row, below the weekday row). */
	private Calendar dayOfCell(int cell) {
		Calendar c = (Calendar) mMonth.clone();
		// Steps back by the 1st's weekday counted from Sunday, so cell 0 is the Sunday on or
		// before it. Example: the 1st is a Wednesday, DAY_OF_WEEK is 4 and the shift is 3. Cell 0
		// is then three days before the 1st, and cell 3 is the 1st.
		c.add(Calendar.DATE, cell - (mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Asks for width * 7 * 3 / 28, so each of the seven rows is 3/4 of a column width. A 700
		// px width asks for 525 px, which resolveSize may cap to the parent's limit.
		setMeasuredDimension(width, resolveSize(width * ROWS * 3 / 28, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) ROWS;
		// Half of ascent plus descent is the distance from the baseline to the text's vertical
		// centre. Subtracting it from a cell's centre y centres the label in the cell.
		float base = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		mTextPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH / 2 - base, mTextPaint);
		}
		Calendar today = Calendar.getInstance();
		int month = mMonth.get(Calendar.MONTH);
		for (int cell = 0; cell < 42; cell++) {
			Calendar day = dayOfCell(cell);
			float cx = cellW * (cell % 7 + 0.5f);
			float cy = cellH * (cell / 7 + 1.5f);
			// Compares the year and the day of the year, so the time of day held in either
			// calendar does not matter.
			boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			if (isToday) {
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, mTodayPaint);
				mTextPaint.setColor(Color.WHITE);
			} else {
				// Days of the previous or next month that fill the grid are drawn light grey.
				mTextPaint.setColor(day.get(Calendar.MONTH) == month ? Color.BLACK
						: Color.LTGRAY);
			}
			canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy - base,
					mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Claiming ACTION_DOWN is what makes this view receive the later ACTION_UP.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			int col = (int) (event.getX() * 7 / getWidth());
			// The minus one skips the weekday row; a tap on that row gives -1 and is ignored
			// below.
			int row = (int) (event.getY() * ROWS / getHeight()) - 1;
			if (row >= 0 && row < 6 && col >= 0 && col < 7) {
				Calendar day = dayOfCell(row * 7 + col);
				// Taps on days of neighbouring months do not report anything.
				if (day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH) && mListener != null) {
					mListener.OnItemClick(day.getTime());
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
