/*
 * Turns a JSON response into a list of generic rows. When type is 1, each object in dataList
 * becomes a HashMap of its own keys and values, and the key names of the first row are kept as
 * column keys. A malformed response is only printed, so anything parsed before the failure stays
 * set and the rest stays null or zero.
 */
package com.obbetia.android.Obbetia.ui.baobiao.kc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaobiaoKCMXBaen {
	public ArrayList<HashMap<String, Object>> listData;
	public String msg;
	public int type;
	public String[] keys;

	public BaobiaoKCMXBaen(String responseStr) {
		resolve(responseStr);
	}

	public void resolve(String responseStr) {
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			type = jsonObject.getInt("type");
			if (type == 1) {
				// The dataList value is read as text and then parsed again as an array.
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
				if(listData.size() > 0){
					StringBuffer bf = new StringBuffer();  
					  
					HashMap<String, Object> map = listData.get(0);
					Set<String> set = map.keySet();
					
					for(String key:set){
						bf.append(key);
						bf.append(",");
					}
					
					// Keys are joined with commas and the trailing comma is cut before splitting,
					// so keys a and b give "a,b," then "a,b" then [a, b]. The order follows
					// HashMap iteration, not the JSON order. With an empty dataList this block is
					// skipped and keys stays null.
					keys = bf.substring(0, bf.length()-1).split(",");  
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
