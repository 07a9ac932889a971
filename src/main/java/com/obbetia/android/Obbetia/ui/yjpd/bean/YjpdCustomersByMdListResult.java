/*
 * Holds a type string and a YjpdCustomerMdBean list; no code here assigns either field, so both
 * getters return null until something fills them.
 */
package com.obbetia.android.Obbetia.ui.yjpd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 根据客户查询门店返回的结果
 */
public class YjpdCustomersByMdListResult implements Serializable
{

	private static final long serialVersionUID = 1L;
	private java.lang.String type;
	private List<YjpdCustomerMdBean> list;

	public String getType()
	{
		return type;
	}

	public List<YjpdCustomerMdBean> getList()
	{
		return list;
	}
}
