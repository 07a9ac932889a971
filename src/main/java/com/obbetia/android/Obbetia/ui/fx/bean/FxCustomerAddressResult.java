/*
 * Wraps an address query reply: a type string, where "1" means an address was found, and the
 * FxCustomerAddressBean.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;

/**
 * 客户/门店地址查询结果
 */
public class FxCustomerAddressResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private String	type;						//1有地址 0无地址
	private FxCustomerAddressBean	obj;		//地址信息
	public String getType() {
		return type;
	}
	public FxCustomerAddressBean getObj() {
		return obj;
	}
}
