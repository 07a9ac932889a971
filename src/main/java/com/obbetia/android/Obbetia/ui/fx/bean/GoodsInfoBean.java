/*
 * Public-field goods row, used in the goods lists of FxQuerySynXResult and FxBillBean. srs starts
 * as "0" and ret as 0. isTjsp starts false, while isd and isTj start true unless they are
 * reassigned.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品信息实体
 */
public class GoodsInfoBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String kms;  
	public String spbm;  
	public String spxh;   
	public String spjg;   
	public String jgfa;  	//价格方案
	public String srs = "0";  	//商品数量
	public int ret = 0;  
	public String des;  
	public String jqsl;  	//可用数量 
	public String tjdh;  	//特价单号  
	public String tjjg;  	//特价结果
	
	public String tjsl;  	//特价数量(特价商品才有该字段)
	public String yjzcsl;  	//已经支持数量(特价商品才有该字段)
	
	public boolean isTjsp = false; //是否特价商品 
	public boolean isd = true; 	//满足特价单
	
	public boolean isTj = true; 	//满足特价单
	
	public List<OnSaleGoods>	  tjdList;
	
	
}
