/*
 * Parses a JSON reply into an int type and, only for type 1, a list of maps with one map per
 * "list" element. A subclass reuses this parsing for replies of the same shape.
 */
package com.obbetia.android.Obbetia.ui.khfl;

import com.obbetia.android.Obbetia.base.BaseBaen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of queryKhFlKhList: type 1 brings the customer rows {khbm, khmc, ...} in "list", type 0
 * means no data. Each row keeps every key as sent.
 */
public class KhflKhBaen extends BaseBaen {

	private static final long serialVersionUID = 1L;

	public int type;
	public ArrayList<HashMap<String, Object>> listData;

	public KhflKhBaen(String jsonString) {
		resolve(jsonString);
	}

	public void resolve(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A missing or non-numeric type throws into the catch, leaving type 0 and listData
			// null.
			type = jsonObject.getInt("type");
			// Any type other than 1 leaves listData null, so callers must check it before use.
			if (type == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				listData = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					Iterator<?> keys = itemObject.keys();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						// get keeps the JSON value's own type, so numbers arrive as Integer or
						// similar and nested values as JSONObject or JSONArray.
						hashMap.put(key, itemObject.get(key));
					}
					listData.add(hashMap);
				}
			}
		} catch (JSONException e) {
			// A parse failure partway through the list keeps the rows already added.
			e.printStackTrace();
		}
	}
}
