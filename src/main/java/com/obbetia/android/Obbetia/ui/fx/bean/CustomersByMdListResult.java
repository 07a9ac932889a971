/*
 * Holds a store's customer query reply: a type string and the list of FxCustomerMdBean rows, both
 * read only through getters.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 根据门店获取客户列表(operateQX已保存后的查询)
 */
public class CustomersByMdListResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private String	type;
	private List<FxCustomerMdBean>	list;		//客户列表
	public String getType() {
		return type;
	}
	public List<FxCustomerMdBean> getList() {
		return list;
	}
}
