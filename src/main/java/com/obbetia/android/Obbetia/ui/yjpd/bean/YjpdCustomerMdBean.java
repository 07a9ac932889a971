/*
 * Serializable record of one store tied to a logistics unit: unit code, department name,
 * department category code, city, department number and a count, all strings with plain accessors.
 * YjpdBillBean holds one as its store, and list results carry many.
 */
package com.obbetia.android.Obbetia.ui.yjpd.bean;

import java.io.Serializable;

public class YjpdCustomerMdBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String WLDW01;// 物流单位编码

	private String BM02;// 部门名称

	private String BDLBM01;// 部门大类编码

	private String BM01_CPSI;// 城市

	private String BM_BM01;// 部门编号

	/**
	 * The count is held as text, so callers must parse it before doing any arithmetic.
	 */
	private String NUM;// 部门数

	public String getWLDW01()
	{
		return WLDW01;
	}

	public void setWLDW01(String wLDW01)
	{
		WLDW01 = wLDW01;
	}

	public String getBM02()
	{
		return BM02;
	}

	public void setBM02(String bM02)
	{
		BM02 = bM02;
	}

	public String getBDLBM01()
	{
		return BDLBM01;
	}

	public void setBDLBM01(String bDLBM01)
	{
		BDLBM01 = bDLBM01;
	}

	public String getBM01_CPSI()
	{
		return BM01_CPSI;
	}

	public void setBM01_CPSI(String bM01_CPSI)
	{
		BM01_CPSI = bM01_CPSI;
	}

	public String getBM_BM01()
	{
		return BM_BM01;
	}

	public void setBM_BM01(String bM_BM01)
	{
		BM_BM01 = bM_BM01;
	}

	public String getNUM()
	{
		return NUM;
	}

	public void setNUM(String nUM)
	{
		NUM = nUM;
	}

}
