/*
 * Row holder kept as a list row's tag; the dialog's click handler casts bean to the chosen
 * TjdCustomerBean.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.widget.RadioButton;
import android.widget.TextView;

public class TjdSearchHolder {

    /**
     * 选中
     */
    public RadioButton radioBtn;

    /**
     * 文本
     */
    public TextView textView;

    /**
     * 是否选中
     */
    public boolean isSelect;

    public Object bean;
}
