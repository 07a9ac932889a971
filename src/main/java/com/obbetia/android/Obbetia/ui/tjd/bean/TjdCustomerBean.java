/*
 * A plain Serializable holder for four string fields, each with a getter and setter that read or
 * assign it directly, without checks.
 */
package com.obbetia.android.Obbetia.ui.tjd.bean;

import java.io.Serializable;

public class TjdCustomerBean implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String WLDW01;
	private String CW_DWQT14;
	private String WLDW02;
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
