package com.obbetia.android.Obbetia.ui.khfl;

import com.obbetia.android.Obbetia.base.BaseBaen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of queryBmByFgs01: type 1 brings the department rows {BM01, BM02, BMDZ99} in "list",
 * any other type means no data. Each row keeps every key as sent.
 */
public class KhflBmBaen extends BaseBaen {

	private static final long serialVersionUID = 1L;

	public int type;
	public ArrayList<HashMap<String, Object>> listData;

	public KhflBmBaen(String jsonString) {
		resolve(jsonString);
	}

	public void resolve(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			type = jsonObject.getInt("type");
			if (type == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				listData = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					Iterator<?> keys = itemObject.keys();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						hashMap.put(key, itemObject.get(key));
					}
					listData.add(hashMap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
