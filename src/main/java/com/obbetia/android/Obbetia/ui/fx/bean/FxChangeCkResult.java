/*
 * Carries a response status and a list of GoodStockBean rows as public fields, with no accessors.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;
import java.util.List;

public class FxChangeCkResult implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int type;		//状态 1成功 0失败
	public List<GoodStockBean> spxx;		//商品信息
}
