/*
 * Groups the state of one bill: a GoodPriceBean, a search key, a customer name, a TjdCustomerBean
 * and a list of Good items. The constructor and resetData each assign a new empty ArrayList, so
 * goodList is only null if setGoodList is given null.
 */
package com.obbetia.android.Obbetia.ui.tjd.bean;

import com.obbetia.android.Obbetia.ui.khjxc.Good;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TJDBillBean implements Serializable{

	public GoodPriceBean priceBean;
	public String searchkey;
	public String customName;
	
	private TjdCustomerBean customInfo;
	private List<Good> goodList;
	/**
	 * This replaces the list instead of clearing it, so a reference taken earlier from getGoodList
	 * keeps its old items.
	 */
	public void resetData(){
		goodList = new ArrayList<Good>();
	}
	public TJDBillBean(){
		goodList = new ArrayList<Good>();
	}
	public TjdCustomerBean getCustomInfo() {
		return customInfo;
	}
	public void setCustomInfo(TjdCustomerBean customInfo) {
		this.customInfo = customInfo;
	}
	public List<Good> getGoodList() {
		return goodList;
	}
	public void setGoodList(List<Good> goodList) {
		this.goodList = goodList;
	}
}
