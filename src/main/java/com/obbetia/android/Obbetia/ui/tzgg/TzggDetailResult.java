/*
 * Gson decodes the notice detail reply into these public fields; list holds the attachments and
 * stays null when the reply omits it.
 */
package com.obbetia.android.Obbetia.ui.tzgg;

import java.io.Serializable;
import java.util.List;

public class TzggDetailResult implements Serializable{

	private static final long serialVersionUID = 1L;
	public int xxbh;
	public int type;
	public String xxbt;
	public String cjrymc;
	public String cjsj;
	public String xxnr;
	
	public List<TzggFJBean> list;

	
}
