package com.obbetia.android.Obbetia.wight.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * One number wheel of the timepicker layout (the platform's NumberPicker).
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
