/*
 * Per-row view holder, stored as the row view's tag, keeping the row's views and the item it
 * shows.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.widget.RadioButton;
import android.widget.TextView;

public class FxSearchHolder {
    public TextView textView;
    public RadioButton radioBtn;
    public boolean isSelect;
    public Object bean;
}
