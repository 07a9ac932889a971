/*
 * Holds a customer or store address: region codes from province down to street, plus names whose
 * meaning depends on the owner. For a customer, address is the detailed address; for a store, it
 * is the region name and streetName is the detailed address.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;

/**
 * 客户/门店地址信息
 */
public class FxCustomerAddressBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String province;			//省编码
	private String city;				//市编码
	private String area;				//区编码
	private String street;				//街道编码
	private String address;				//客户:详细地址 门店:地区名称
	private String streetName;			//门店:详细地址
	/**
	 * Public and without accessors, so callers read and write this field directly.
	 */
	public String deliveryAddress;		//客户:地区名称
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getStreetName() {
		return streetName;
	}
}
