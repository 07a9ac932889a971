/*
 * Serializable record of one customer, holding the main customer number, mnemonic code, unit name
 * and a customer count, all as strings behind plain accessors.
 */
package com.obbetia.android.Obbetia.ui.yjpd.bean;

import java.io.Serializable;

public class YjpdCustomerBean implements Serializable {
	
	/**
	 * A fixed value, so Java serialization checks this class against this number rather than one
	 * it computes.
	 */
	private static final long serialVersionUID = 1L;
	/***主客户编号**/
	private String WLDW01;
	/**助记码**/
	private String CW_DWQT14;
	/***物流单位名称**/
	private String WLDW02;
	/***客户数**/
	private String NUM;
	public String getWLDW01() {
		return WLDW01;
	}
	public void setWLDW01(String wLDW01) {
		WLDW01 = wLDW01;
	}
	public String getCW_DWQT14() {
		return CW_DWQT14;
	}
	public void setCW_DWQT14(String cW_DWQT14) {
		CW_DWQT14 = cW_DWQT14;
	}
	public String getWLDW02() {
		return WLDW02;
	}
	public void setWLDW02(String wLDW02) {
		WLDW02 = wLDW02;
	}
	public String getNUM() {
		return NUM;
	}
	public void setNUM(String nUM) {
		NUM = nUM;
	}
	
	
}
