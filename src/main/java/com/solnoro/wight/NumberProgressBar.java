/*
 * Draws three parts in a row: a reached segment from the left padding, the whole-number percentage
 * text, then an unreached segment to the right padding. Colours, sizes, max and starting progress
 * come from styled attributes, with dp and sp based defaults. All positions are worked out again
 * in each onDraw from the current width and progress; setMax and setProgress change the state and
 * trigger a redraw.
 */
package com.solnoro.wight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obbetia.allhere.R;

/**
 * Horizontal bar with the percentage drawn at the end of the reached part
 * (R.styleable.NumberProgressBar).
 */
public class NumberProgressBar extends View {
	private int mMax = 100;
	private int mProgress = 0;

	private int mReachedColor;
	private int mUnreachedColor;
	private int mTextColor;
	private float mTextSize;
	private float mReachedHeight;
	private float mUnreachedHeight;
	private float mTextOffset;
	private boolean mTextVisible;

	private Paint mReachedPaint;
	private Paint mUnreachedPaint;
	private Paint mTextPaint;
	private RectF mRect = new RectF();

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float dp = context.getResources().getDisplayMetrics().density;
		float sp = context.getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.NumberProgressBar, defStyle, 0);
		mReachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color,
				Color.rgb(66, 145, 241));
		mUnreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color,
				Color.rgb(204, 204, 204));
		mTextColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color,
				Color.rgb(66, 145, 241));
		mTextSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * sp);
		mReachedHeight = a.getDimension(
				R.styleable.NumberProgressBar_progress_reached_bar_height, 1.5f * dp);
		mUnreachedHeight = a.getDimension(
				R.styleable.NumberProgressBar_progress_unreached_bar_height, 1.0f * dp);
		mTextOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * dp);
		// The text is shown only when the attribute is 0 or absent; any other value hides it.
		mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		mMax = a.getInt(R.styleable.NumberProgressBar_max, 100);
		mProgress = a.getInt(R.styleable.NumberProgressBar_progress, 0);
		a.recycle();

		mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReachedPaint.setColor(mReachedColor);
		mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreachedPaint.setColor(mUnreachedColor);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mTextSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is the largest of the text size and both bar heights, plus the
		// vertical padding; the width takes whatever the parent offers.
		int want = (int) Math.max(mTextSize, Math.max(mReachedHeight, mUnreachedHeight))
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(want, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float cy = getHeight() / 2f;
		// The percentage is truncated, so 1 of 3 shows 33%. A max of 0 or below shows 0% instead
		// of dividing by zero; this can happen because the max attribute is read without a check.
		String text = (mMax > 0 ? mProgress * 100 / mMax : 0) + "%";
		float textWidth = mTextVisible ? mTextPaint.measureText(text) : 0;
		float reachedEnd = left + (right - left) * (mMax > 0 ? (float) mProgress / mMax : 0);
		if (mTextVisible) {
			// Leaves room for the text at the right end. On a 300 px track from x = 0 with 30 px
			// wide text, 100% ends the reached part at 270.
			reachedEnd = Math.min(reachedEnd, right - textWidth);
		}
		if (mProgress > 0) {
			// The reached bar stops mTextOffset short of the text to leave a gap; Math.max keeps
			// the rectangle from turning inside out at tiny progress.
			float end = mTextVisible ? reachedEnd - mTextOffset : reachedEnd;
			mRect.set(left, cy - mReachedHeight / 2, Math.max(left, end), cy + mReachedHeight / 2);
			canvas.drawRect(mRect, mReachedPaint);
		}
		float unreachedStart = reachedEnd;
		if (mTextVisible) {
			// At zero progress no reached bar is drawn and the text starts at the left edge.
			float textStart = mProgress > 0 ? reachedEnd : left;
			canvas.drawText(text, textStart,
					cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
			// The unreached part starts after the text plus the same gap. When that lands at or
			// past the right edge, the check below skips drawing it.
			unreachedStart = textStart + textWidth + mTextOffset;
		}
		if (unreachedStart < right) {
			mRect.set(unreachedStart, cy - mUnreachedHeight / 2, right, cy + mUnreachedHeight / 2);
			canvas.drawRect(mRect, mUnreachedPaint);
		}
	}

	public void setMax(int max) {
		// A max of 0 or below is ignored. The current progress is kept as it is, even if it is now
		// above the new max.
		if (max > 0) {
			mMax = max;
			invalidate();
		}
	}

	/**
	 * Values outside 0..max are ignored.
	 */
	public void setProgress(int progress) {
		if (progress >= 0 && progress <= mMax) {
			mProgress = progress;
			invalidate();
		}
	}
}
