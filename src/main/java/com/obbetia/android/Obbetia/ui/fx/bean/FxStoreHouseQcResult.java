/*
 * Response holding a status code, two QXI strings and a list of StoreHouseBean entries, all as
 * public fields.
 */
package com.obbetia.android.Obbetia.ui.fx.bean;

import java.io.Serializable;
import java.util.List;

public class FxStoreHouseQcResult implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int type;		//状态 1成功 0失败
	public String QXI03;
	public String QXI04;
	public List<StoreHouseBean> list;			//仓库信息列表
	
}
