/*
 * Holds one bill's store, customer and goods list, plus a public search key; all three are read
 * and replaced through plain getters and setters.
 */
package com.obbetia.android.Obbetia.ui.yjpd.bean;

import com.obbetia.android.Obbetia.ui.khjxc.Good;

import java.util.ArrayList;
import java.util.List;

public class YjpdBillBean
{
	
	public String searchkey;
	/**
	 * 门店
	 */
	private YjpdCustomerMdBean mCustomerMdBean;
	/**
	 * 货物列表
	 */
	private List<Good> goodList=new ArrayList<Good>();
	/**
	 * 客户
	 */
	private YjpdCustomerBean customInfo;
	
	public YjpdCustomerMdBean getmCustomerMdBean()
	{
		return mCustomerMdBean;
	}
	public void setmCustomerMdBean(YjpdCustomerMdBean mCustomerMdBean)
	{
		this.mCustomerMdBean = mCustomerMdBean;
	}
	public List<Good> getGoodList()
	{
		return goodList;
	}
	public void setGoodList(List<Good> goodList)
	{
		this.goodList = goodList;
	}
	public YjpdCustomerBean getCustomInfo()
	{
		return customInfo;
	}
	public void setCustomInfo(YjpdCustomerBean customInfo)
	{
		this.customInfo = customInfo;
	}
	
	
	
}
