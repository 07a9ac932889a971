package com.obbetia.android.Obbetia.ui.khjxc;

import java.io.Serializable;

/**
 * 商品实体类
 */

public class Good implements Serializable {
	private static final long serialVersionUID = 1L;
	public String SPXX02;//商品名称
	public int SPXX01;//商品编码
	public String buyNum;//进货数量
	public int NUM;//库存
	public String TJ;//条件
	public boolean isSelect = false;//是否选中
	public int SPSL;//商品数量
	@Override
	public String toString() {
		// Returns only the name, so views that print a Good show its SPXX02.
		return SPXX02;
	}
}
