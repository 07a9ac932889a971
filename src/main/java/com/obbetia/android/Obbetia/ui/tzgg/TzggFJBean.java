/*
 * Holds one attachment's xxbh, fjbh, fjmc, fjlj and integer fjsize as Gson fills them.
 */
package com.obbetia.android.Obbetia.ui.tzgg;

import java.io.Serializable;

public class TzggFJBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public int xxbh;
	public int fjbh;
	public String fjmc;
	public String fjlj;
	public int fjsize;
	
}
