/*
 * Groups the store name and customer input fields of the sales report form.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.widget.EditText;
import android.widget.TextView;

/**
 * 店铺基本信息holder
 */
public class ShopHolder {
	public TextView shopName;
	public EditText customName;
	public EditText customTelNum;
	public EditText customAddress;
}
