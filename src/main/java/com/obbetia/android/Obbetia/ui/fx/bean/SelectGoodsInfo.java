/*
 * Plain serializable holder for one chosen goods entry: four string fields with bare getters and
 * setters. buyNum is a string, so any arithmetic on the quantity needs parsing and can meet null
 * if the field was never set.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;

/**
 * 商品信息实体
 */
public class SelectGoodsInfo  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String spbm;			//商品编码
	private String spjg;			//商品结果
	private String spfa;			//商品方案
	private String buyNum;			//已选购买数量
	
	public String getSpbm() {
		return spbm;
	}
	public void setSpbm(String spbm) {
		this.spbm = spbm;
	}
	public String getSpjg() {
		return spjg;
	}
	public void setSpjg(String spjg) {
		this.spjg = spjg;
	}
	public String getSpfa() {
		return spfa;
	}
	public void setSpfa(String spfa) {
		this.spfa = spfa;
	}
	public String getBuyNum() {
		return buyNum;
	}
	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}
	
	
}
