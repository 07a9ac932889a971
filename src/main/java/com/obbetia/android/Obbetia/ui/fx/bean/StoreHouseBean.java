/*
 * Warehouse entry used by FxBillBean and FxStoreHouseQcResult; NUM is an int and defaults to 0.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;

public class StoreHouseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String CK01;
	public String CK02;
	public int NUM;
}
