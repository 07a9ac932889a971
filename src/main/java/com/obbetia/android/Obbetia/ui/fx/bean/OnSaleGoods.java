/*
 * One special-price option for a goods row, held in GoodsInfoBean.tjdList; isSelect starts false.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;

public class OnSaleGoods implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tjdh;// 特价单号
	public String tjjg;// 特价结果
	public String tjsl;// 特价数量
	public boolean isSelect = false; //是否选择
}
