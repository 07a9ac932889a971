/*
 * Serializable result that carries a list of store records alongside three string fields, all set
 * and read through plain accessors.
 */
package com.obbetia.android.Obbetia.ui.yjpd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 根据部门数量返回的结果
 */
public class YjpdCustomersByMdListResultFirst implements Serializable
{

	private static final long serialVersionUID = 1L;
	private java.lang.String operateQXI03;
	private java.lang.String operateQXI04;
	private java.lang.String type;
	/**
	 * Has no default value, so getList returns null until setList is called. For the whole object
	 * to serialize, the List given must itself be a serializable implementation.
	 */
	private List<YjpdCustomerMdBean> list;
	
	
	public String getOperateQXI03()
	{
		return operateQXI03;
	}

	public void setOperateQXI03(String operateQXI03)
	{
		this.operateQXI03 = operateQXI03;
	}

	public String getOperateQXI04()
	{
		return operateQXI04;
	}

	public void setOperateQXI04(String operateQXI04)
	{
		this.operateQXI04 = operateQXI04;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public List<YjpdCustomerMdBean> getList()
	{
		return list;
	}

	public void setList(List<YjpdCustomerMdBean> list)
	{
		this.list = list;
	}

	


	
	

	
}
