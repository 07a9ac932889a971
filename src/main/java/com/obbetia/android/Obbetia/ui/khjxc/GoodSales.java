/*
 * A plain holder for one sales row, which GoodSalesBaen fills from the server list using Gson.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

public class GoodSales {
	public String STORESID;
	public int QUANTITY;
	public String SPXX02;
	public String PRICE;
	public int MONEY;
	public String BM02;
}
