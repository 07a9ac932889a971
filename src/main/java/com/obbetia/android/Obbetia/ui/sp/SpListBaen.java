/*
 * Parses an approval list response. For type 1 it reads totalPage and turns the "list" array into
 * SpDocuments through Gson; for any other type it sets msg instead. If parsing fails, fields not
 * yet set keep their defaults.
 */
package com.obbetia.android.Obbetia.ui.sp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.android.Obbetia.base.BaseBaen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpListBaen extends BaseBaen {

	private static final long serialVersionUID = 1L;

	public ArrayList<SpDocuments> listData;
	public int totalPage;
	public int type;
	public String msg;

	public SpListBaen(String jsonString) {
		// gson has to be assigned before resolve runs, because resolve uses it.
		gson = new Gson();
		resolve(jsonString);
	}

	public void resolve(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			type = jsonObject.getInt("type");
			if (type == 1) {
				totalPage = jsonObject.getInt("totalPage");
				String str = jsonObject.getString("list");
				listData = gson.fromJson(str,
						new TypeToken<List<SpDocuments>>() {
						}.getType());
			} else {
				msg = "无数据";
				// JSONObject.get throws for a missing key instead of returning null, so a response
				// without msg lands in the catch with msg left at "无数据".
				if (jsonObject.get("msg") != null) {
					msg = jsonObject.get("msg").toString();
				}
			}
		} catch (JSONException e) {
			// JSON errors are logged and swallowed; for example, type stays 0 when the type key is
			// missing.
			e.printStackTrace();
		}
	}

	/**
	 * Gson fills these fields by matching their names to the keys of each list entry.
	 */
	public class SpDocuments implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String dockey;
		public String sqrymc;
		public String tjrymc;
		public String djzt;
		public String tjrq;
		public String recylebj;
		public int jpbj;
		public int bzbh;
		public int gzlbh;
		public int rzbh;
		public int xxbh;
		public int ywdh;
		public String cjry;
		public int xmbh;
		public String xmmc;
	}
}
