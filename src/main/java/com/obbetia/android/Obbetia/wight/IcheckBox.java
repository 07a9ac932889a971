/*
 * A CheckBox that splits taps by position: a release in the rightmost 50 pixels goes to a
 * registered callback instead of toggling, while other touches behave as usual.
 */
package com.obbetia.android.Obbetia.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

public class IcheckBox extends CheckBox{

	ICoallBack icallBack=null;
	private Context mContext;
	public IcheckBox(Context context) {
		super(context);
		this.mContext=context;
	}

	public IcheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IcheckBox(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	public void setonClick(ICoallBack iBack) {
		this.icallBack = iBack;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action =event.getAction();
		float x = event.getX();
		event.getY();
		boolean ret=false;
         int px=this.getMeasuredWidth();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// 点在右侧50像素内时交给回调处理
			if (px-50<x) {
				if (icallBack!=null) {
					icallBack.onBackendClick();
				}
				ret=true;
				return ret;
			}
			break;
		}
		ret=super.dispatchTouchEvent(event);
		return ret;
	}
	
	public interface ICoallBack {
		public void onBackendClick();
	}
}
