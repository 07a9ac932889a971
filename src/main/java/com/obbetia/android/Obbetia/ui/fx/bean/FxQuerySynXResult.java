package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;
import java.util.List;

public class FxQuerySynXResult implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int type;		//状态 1成功 0失败
	public String msg;		//消息
	/**
	 * The balance is text; parse it before any arithmetic.
	 */
	public String kyye;		//可用余款
	public List<GoodsInfoBean> spxx;		//商品信息
	public String CK01;		//仓库编码
	public String CK02;		//仓库名称
}
