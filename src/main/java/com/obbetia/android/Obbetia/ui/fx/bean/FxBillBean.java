/*
 * Collects one distribution bill while it is being built: the customer, a store-level customer,
 * delivery and remark fields, the warehouse, the queried goods and the selected goods. resetData
 * clears only the goods-related parts so the bean can be reused, and getRemarks turns an unset
 * remark into an empty string.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import com.solnoro.utis.StringUtils;
import com.obbetia.android.Obbetia.ui.khjxc.Good;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分销创建单据信息
 */
public class FxBillBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	//客户信息
	private int billType ;	//单据类型 0 门店 1 零售
	private FxCustomerBean customInfo;
	private FxCustomerMdBean customMdInfo;
	private String orderId;				//流水号
	private String address;				//收货人地址
	private String streetInfo;  		//客户街道资料
	private String remarks;				//开单说明
	private int  receiveMode = 0;    //收获方式  0  门店自取  1 送货到家
	public String searchkey; //搜索关键词
	public String bm01;  //部门编码
	private String goodsType;	//商品类型
	
	//商品信息
	public List<GoodsInfoBean> goodsList;
	
	//已选商品
	private List<Good> goodList=new ArrayList<Good>();
	
	//仓库信息
	private StoreHouseBean storeHouse;
	
	/**
	 * Customer, order id, address, street, remarks, receive mode, search key, department code and
	 * warehouse all survive. Both goods lists become new empty ArrayLists, so lists obtained
	 * earlier keep their old contents.
	 */
	public void resetData(){
		this.customMdInfo =null; 
		this.goodList = new ArrayList<Good>(); 
		this.goodsList = new ArrayList<GoodsInfoBean>();
		goodsType = null;
	}
	
	public StoreHouseBean getStoreHouse() {
		return storeHouse;
	}
	public void setStoreHouse(StoreHouseBean storeHouse) {
		this.storeHouse = storeHouse;
	} 
	public List<Good> getGoodList() {
		return goodList;
	}
	public void setGoodList(List<Good> goodList) {
		this.goodList = goodList;
	}
	public int getBillType() {
		return billType;
	}
	public void setBillType(int billType) {
		this.billType = billType;
	}
	public FxCustomerBean getCustomInfo() {
		return customInfo;
	}
	public void setCustomInfo(FxCustomerBean customInfo) {
		this.customInfo = customInfo;
	}
	public FxCustomerMdBean getCustomMdInfo() {
		return customMdInfo;
	}
	public void setCustomMdInfo(FxCustomerMdBean customMdInfo) {
		this.customMdInfo = customMdInfo;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getStreetInfo() {
		return streetInfo;
	}
	public void setStreetInfo(String streetInfo) {
		this.streetInfo = streetInfo;
	}
	public String getRemarks() {
		// The null check short-circuits, so StringUtils.isEmpty never sees null; the empty string
		// is stored back, so the field stays non-null afterwards.
		if (remarks == null || StringUtils.isEmpty(remarks)){
			remarks ="";
		}
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public int getReceiveMode() {
		return receiveMode;
	}
	public void setReceiveMode(int receiveMode) {
		this.receiveMode = receiveMode;
	}
	public String getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	} 
	
	
}
