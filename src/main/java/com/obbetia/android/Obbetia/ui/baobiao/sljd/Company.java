/*
 * Serializable row holding the code used for the office query, the shown name and a collapse flag
 * that starts as true.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import java.io.Serializable;

public class Company implements Serializable{
	private static final long serialVersionUID = 1L;
	public String FGS01;
	public String FGSNAME;
	public boolean isChildShow = true;
}
