/*
 * Holds the result of a customer-list query: two operateQXI strings, a type string and a list of
 * FxCustomerMdBean rows. Every field is a bare property with no checks, and getList returns the
 * stored list itself, so changes made to it show through.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 根据门店获取客户列表
 */
public class CustomersByMdListResultFirst implements Serializable {

	private static final long serialVersionUID = 1L;
	private String	operateQXI03;
	private String	operateQXI04;
	private String	type;
	private List<FxCustomerMdBean>	list;		//客户列表
	public String getOperateQXI03() {
		return operateQXI03;
	}
	public void setOperateQXI03(String operateQXI03) {
		this.operateQXI03 = operateQXI03;
	}
	public String getOperateQXI04() {
		return operateQXI04;
	}
	public void setOperateQXI04(String operateQXI04) {
		this.operateQXI04 = operateQXI04;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<FxCustomerMdBean> getList() {
		return list;
	}
	public void setList(List<FxCustomerMdBean> list) {
		this.list = list;
	}	
	
	
}
