/*
 * Parses a report response into table rows, footer totals and column definitions. Fields are
 * filled only when "type" is 1. Rows from "list" and the optional "sum" object are copied key by
 * key into maps, and "header" and "key" are split into column maps holding "keyvar" and "keyname".
 * gdKeys receives fixed leading columns, chosen from the first row and from cType. Any
 * JSONException sets type to 0 and leaves the fields not yet reached unset.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XljdBaobiaoBaen {
	public int type;
	public String msg;
	public ArrayList<HashMap<String, Object>> listData;
	public ArrayList<HashMap<String, String>> keys;
	public HashMap<String, Object> footMap;
	public ArrayList<HashMap<String, String>> gdKeys;

	public XljdBaobiaoBaen(String responseStr, String cType) {
		resolve(responseStr, cType);
	}

	public void resolve(String data, String cType) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			type = jsonObject.getInt("type");
			if (type == 1) {
				String list = jsonObject.getString("list");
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

//				 sum
				if(jsonObject.has("sum")){
					// "sum" is optional; when it is missing, footMap stays null rather than empty.
					JSONObject sumObj = jsonObject.getJSONObject("sum");
					footMap = new HashMap<String, Object>();
					Iterator<String> iter = sumObj.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						Object val = sumObj.get(key);
						footMap.put(key, val);
					}
				}
				 
//				key
				String[] headerName = jsonObject.getString("header").split(",");
				String[] headKeys = jsonObject.getString("key").split(",");
				keys = new ArrayList<HashMap<String, String>>();
				// Columns pair up by index, so "header" needs at least as many comma-separated
				// entries as "key"; key "A,B" with header "Name,Total" gives [{keyvar=A,
				// keyname=Name}, {keyvar=B, keyname=Total}].
				for (int i = 0; i < headKeys.length; i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("keyvar", headKeys[i]);
					map.put("keyname", headerName[i]);
					keys.add(map);
				}

				// Only the first row decides which fixed columns appear, and with no rows gdKeys
				// stays null. org.json returns JSONObject.NULL for a JSON null rather than Java
				// null, so a row holding "FGS": null still adds the column.
				if (listData != null && listData.size() > 0) {
					gdKeys = new ArrayList<HashMap<String, String>>();
					Object object = listData.get(0).get("FGS");
					if (object != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("keyvar", "FGS");
						map.put("keyname", "分公司");
						gdKeys.add(map);
					}
					 
					Object object2 = listData.get(0).get("BSC");
                    if (object2 != null) {
                    	if ("2".equals(cType)||"4".equals(cType)||"5".equals(cType)) {
                    		 HashMap<String, String> map = new HashMap<String, String>();
                             map.put("keyvar", "BSC");
                             map.put("keyname", "办事处");
                             gdKeys.add(map);
    				}
                       
                    }
				}
				 
			}

		} catch (JSONException e) {
			type = 0;
			e.printStackTrace();
		}
	}
}
