/*
 * Holds a list of GoodInfo records, each made of string fields plus an isPass flag that starts
 * true; both classes are Serializable.
 */
package com.obbetia.android.Obbetia.ui.tjd.bean;

import java.io.Serializable;
import java.util.List;

public class GoodPriceBean implements Serializable {
	public List<GoodInfo> spjgList;
	public class GoodInfo implements Serializable{
		public String BM01;
		public String SPXX02;
		public String WLDW01;
		public String SPTj;
		public String SPXX01;
		public String DZBZDJ;
		public String PFDJ;
		public String JGLX;
		public String SPXX04;
		public String NUM;
		
		/**
		 * Every new record starts with isPass true, so a record counts as passing until code sets
		 * it false.
		 */
		public boolean isPass = true;
		
	}
}
