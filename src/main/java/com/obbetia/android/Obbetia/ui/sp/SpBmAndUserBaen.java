/*
 * Parses a JSON response whose int "type" decides the result: for 1, each "bzclryList" entry
 * becomes a map holding RYBH, RYMC and GWFZMC plus an isCheck flag starting false; for any other
 * type listData stays null. A missing key or bad JSON is printed and the JSONException rethrown.
 */
package com.obbetia.android.Obbetia.ui.sp;

import com.obbetia.android.Obbetia.base.ResponseBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpBmAndUserBaen extends ResponseBean {

	public int type;
	public ArrayList<HashMap<String, Object>> listData;
	/**
	 * resolve never sets this, so it keeps the default 0.
	 */
	public int totalPage;

	public static SpBmAndUserBaen resolve(String responseStr) throws JSONException {
		JSONObject jsonObject = null;
		SpBmAndUserBaen baen = new SpBmAndUserBaen();
		JSONArray jsonArray = null;
		JSONObject itemObject = null;
		try {
			jsonObject = new JSONObject(responseStr);
			baen.type = jsonObject.getInt("type");
			if (baen.type == 1) {
				jsonArray = jsonObject.getJSONArray("bzclryList");
				int leg = jsonArray.length();
				baen.listData = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				for (int i = 0; i < leg; i++) {
					itemObject = jsonArray.getJSONObject(i);
					hashMap = new HashMap<String, Object>();
					hashMap.put("RYBH", itemObject.getString("rybh"));
					hashMap.put("RYMC", itemObject.getString("rymc"));
					hashMap.put("GWFZMC", itemObject.getString("gwfzmc"));
					hashMap.put("isCheck", false);
					baen.listData.add(hashMap);
				}
				return baen;
			}
			return baen;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}

	}
}
