/*
 * Holds a type string and a YjpdCustomerBean list; no code here assigns either field, so both
 * getters return null until something fills them.
 */
package com.obbetia.android.Obbetia.ui.yjpd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客户查询返回的结果
 */
public class YjpdCustomersListResult implements Serializable
{

	private static final long serialVersionUID = 1L;
	private java.lang.String type;
	private List<YjpdCustomerBean> list;

	public String getType()
	{
		return type;
	}

	public List<YjpdCustomerBean> getList()
	{
		return list;
	}
}
