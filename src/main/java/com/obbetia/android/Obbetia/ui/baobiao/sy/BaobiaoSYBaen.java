/*
 * Parses a profit-and-loss summary response into rows and column keys. The fields are filled only
 * when "type" is 1, and any JSONException sets type to 0.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表-损益汇总
 * */
public class BaobiaoSYBaen {
	public int type;
	public String msg;
	public ArrayList<HashMap<String, Object>> listData;
	public String[] keys;

	public BaobiaoSYBaen(String responseStr) {
		resolve(responseStr);
	}

	public void resolve(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			type = jsonObject.getInt("type");
			if (type == 1) {
				String list = jsonObject.getString("dataList");
				JSONArray jsonArray = new JSONArray(list);
				listData = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					HashMap<String, Object> hashMap = new HashMap<String, Object>();

					Iterator<String> iter = obj.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						Object val = obj.get(key);
						hashMap.put(key, val);
					}
					listData.add(hashMap);
				}
				// Column keys come from the first row's HashMap, so their order follows hash
				// iteration rather than the JSON. A row {"a":1,"b":2} gives "a,b,", then ["a","b"]
				// in whatever order the map yields once the last comma is cut. With no rows, keys
				// stays null.
				if (listData.size() > 0) {
					StringBuffer bf = new StringBuffer();
					HashMap<String, Object> map = listData.get(0);
					for (String key : map.keySet()) {
						bf.append(key);
						bf.append(",");
					}
					keys = bf.substring(0, bf.length()-1).split(",");
				}

			}

		} catch (JSONException e) {
			type = 0;
			e.printStackTrace();
		}
	}
}
