/*
 * Passes each size change of this ScrollView, after ScrollView's own handling, to one optional
 * listener along with the new and old width and height.
 */
package com.solnoro.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports size changes, e.g. the soft keyboard opening or closing.
 */
public class ResizeLayout extends ScrollView {
	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, a size change is handled by ScrollView alone.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
