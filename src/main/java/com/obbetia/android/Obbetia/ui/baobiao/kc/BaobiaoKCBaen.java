/*
 * Parses the stock detail response JSON into a type code, a list of row maps and the column keys.
 * When type is 1, each object in dataList is copied key by key into a HashMap and keys is taken
 * from the first row's key set. A JSONException sets type to 0, so callers treat it as no data.
 */
package com.obbetia.android.Obbetia.ui.baobiao.kc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaobiaoKCBaen {
	public String msg;
	public int type;
	public ArrayList<HashMap<String, Object>> listData;
	public String[] keys;
	
	public BaobiaoKCBaen(String responseStr){
		resolve(responseStr);
	}
	
	public void resolve(String responseStr){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseStr);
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
				
				// keys stays null when dataList is empty; its order follows HashMap iteration of
				// the first row, not the order in the JSON.
				if (listData.size() > 0) {
					StringBuffer bf = new StringBuffer();
					HashMap<String, Object> map = listData.get(0);
					for(String key: map.keySet()) {
						bf.append(key);
						bf.append(",");
					}
					// Drops the trailing comma before splitting, so "A,B," becomes ["A", "B"].
					keys = bf.substring(0, bf.length() -1).split(",");
				}
			}
		} catch (JSONException e) {
			type = 0;
			e.printStackTrace();
		}
	}
}
