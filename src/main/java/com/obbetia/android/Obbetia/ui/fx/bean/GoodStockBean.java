/*
 * Public-field row of string values, used as the element type of the goods list in
 * FxChangeCkResult.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;

public class GoodStockBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String Kms;  
	public String Spbm;  
	public String Spxh;  
	public String Jqsl;  
	public String ret;  
	public String des;  
}
