package com.obbetia.android.Obbetia.ui.sp;

import com.obbetia.android.Obbetia.base.BaseBaen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the process types (lxmc, lxdm, xjbj) or the processes of one type (xmmc, xmbh, gzlbh,
 * cusbj) from the server's JSON reply.
 */
public class SpLcBaen extends BaseBaen {

	private static final long serialVersionUID = 1L;

	public int type;
	public ArrayList<HashMap<String, Object>> listData;

	public SpLcBaen(String jsonString) {
		resolve(jsonString);
	}

	/**
	 * Each row keeps every key as sent, and values stay as org.json reads them, so JSON integers
	 * such as xjbj and cusbj come back as Integer. Bad JSON is printed and leaves type 0 with
	 * listData null.
	 */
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
