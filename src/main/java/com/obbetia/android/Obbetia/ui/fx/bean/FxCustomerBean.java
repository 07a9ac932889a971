/*
 * Plain serializable holder for one customer record: four string fields, each with a bare getter
 * and setter and no validation. Setters assign directly, so a null is stored as given and returned
 * unchanged.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;

/**
 * 客户信息标准数据
 */
public class FxCustomerBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String WLDW01;			//物流单位编码
	private String CW_DWQT14;		//客户别
	private String WLDW02;			//客户名称
	private String NUM;				//总记录数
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
