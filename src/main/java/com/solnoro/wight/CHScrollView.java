/*
 * A horizontal scroll view that reports its scrolling to the report activity hosting it, so
 * several of these views in one activity can be kept in step. Touching a view marks it as that
 * activity's mTouchView, and only the marked view forwards later scroll changes.
 */
package com.solnoro.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.obbetia.android.Obbetia.base.BaseBaoBiaoActivity;
import com.obbetia.android.Obbetia.base.BaseBaoBiaoTestActivity;

public class CHScrollView extends HorizontalScrollView {

	BaseBaoBiaoActivity activity;
	BaseBaoBiaoTestActivity mactivity;
	/**
	 * True when the context is a BaseBaoBiaoTestActivity; this picks which of the two activity
	 * fields every callback uses.
	 */
	private boolean fl = false;

	public CHScrollView(Context context) {
		super(context);
		if (context instanceof BaseBaoBiaoTestActivity) {
			mactivity = (BaseBaoBiaoTestActivity) context;
			fl = true;
		} else {
			// Any other context is cast to BaseBaoBiaoActivity, so this view can only be built
			// inside one of those two activity types.
			activity = (BaseBaoBiaoActivity) context;
		}
	}

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof BaseBaoBiaoTestActivity) {
			mactivity = (BaseBaoBiaoTestActivity) context;
			fl = true;
		} else {
			activity = (BaseBaoBiaoActivity) context;
		}
	}

	public CHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (context instanceof BaseBaoBiaoTestActivity) {
			mactivity = (BaseBaoBiaoTestActivity) context;
			fl = true;
		} else {
			activity = (BaseBaoBiaoActivity) context;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (fl) {
			mactivity.mTouchView = this;
		} else {
			activity.mTouchView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (fl) {
			// Instances other than the last-touched one only run the default handling, so their
			// scroll changes do not reach the activity.
			if (mactivity.mTouchView == this) {
				mactivity.onScrollChanged(l, t, oldl, oldt);
			} else {
				super.onScrollChanged(l, t, oldl, oldt);
			}
		} else {
			if (activity.mTouchView == this) {
				activity.onScrollChanged(l, t, oldl, oldt);
			} else {
				super.onScrollChanged(l, t, oldl, oldt);
			}
		}
	}
}
