/*
 * Holds one list row's text and radio views and the item bound to that row.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.widget.RadioButton;
import android.widget.TextView;

public class YjpdSearchHolder {
	public TextView textView;
	public RadioButton radioBtn;
	public boolean isSelect;
	public Object bean;

}
