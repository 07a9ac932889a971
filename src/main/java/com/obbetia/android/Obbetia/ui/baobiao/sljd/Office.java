/*
 * Serializable office row; BM02 is the text shown in the child list.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import java.io.Serializable;

public class Office implements Serializable{
	private static final long serialVersionUID = 1L;
	public String BM01;
	public String BM02;
}
