/*
 * Holds a customer query reply: a type string, where "1" means data and "0" none, and the
 * FxCustomerBean list.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客户列表查询结果
 */
public class CustomersListResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private String	type;						//1有数据 0无数据
	private List<FxCustomerBean>	list;		//客户列表
	public String getType() {
		return type;
	}
	public List<FxCustomerBean> getList() {
		return list;
	}
}
