/*
 * Holds a list of ResultBean records that have only string fields; unlike the other beans here,
 * neither class is Serializable.
 */
package com.obbetia.android.Obbetia.ui.tjd.bean;

import java.util.List;

public class QueryResultBean {
	public List<ResultBean> tjdList;
	public class ResultBean{
		public String DWJGWJ02;
		public String OAXX;
		public String DWJGWJ03;
		public String DWJGWJ01;
		public String WLDW02;
		public String SPXX02;
		public String KHDM;
		public String KHTJ;
		
	}
}
