/*
 * Plain holder of public view references for one goods row, with no behavior; callers fill and
 * read the fields directly.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

public class GoodViewHolder {
	
	public LinearLayout goodsItemContainer; 
	public TableLayout mGoodsInfoContainer;
	public EditText mGoodsNum;
	public EditText mGoodsName;
	public EditText mUnitPrice;
	public ImageButton mDelBtn;

}
