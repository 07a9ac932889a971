/*
 * Holds a customer query reply: a type string and the list of TjdCustomerBean rows, both read only
 * through getters.
 */
package com.obbetia.android.Obbetia.ui.tjd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客户查询返回的结果
 */
public class TjdCustomersListResult implements Serializable
{

	private static final long serialVersionUID = 1L;
	private java.lang.String type;
	private List<TjdCustomerBean> list;

	public String getType()
	{
		return type;
	}

	public List<TjdCustomerBean> getList()
	{
		return list;
	}
}
