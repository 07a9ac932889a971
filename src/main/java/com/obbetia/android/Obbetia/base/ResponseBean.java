/*
 * Wraps an API reply either as the raw string or as a flat String map; each static factory fills
 * only one of the two fields, leaving the other null.
 */
package com.obbetia.android.Obbetia.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回数据的解析结果
 */

public class ResponseBean implements Serializable {


	public String resultJson;
	public HashMap<String,String> resultMap;
	
	public static ResponseBean responseJson(String json){
		ResponseBean responseBean = new ResponseBean();
		responseBean.resultJson = json;
		return responseBean;
	}
	
	/**
	 * Top-level keys of a JSON object become map entries. On a JSONException the trace is printed
	 * and the map keeps the entries read so far, empty if the text was not an object.
	 */
	public static ResponseBean resolveMap(String json){
		ResponseBean responseBean = new ResponseBean();
		responseBean.resultMap = new HashMap<String, String>();
		try {
			JSONObject rokeebears = new JSONObject(json);
			Iterator<String> iter = rokeebears.keys();
			HashMap<String,String> tempMap;
			while(iter.hasNext()){
				tempMap = new HashMap<String, String>();
				String key = iter.next();
				String value = rokeebears.getString(key);
				responseBean.resultMap.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return responseBean;
	}
	
	/**
	 * All objects in the array are merged into one map, later ones winning on shared keys:
	 * [{"a":"1"},{"a":"2"}] gives a=2.
	 */
	public static ResponseBean resolveArrMap(String json){
		ResponseBean responseBean = new ResponseBean();
		responseBean.resultMap = new HashMap<String, String>();
		try {
			JSONArray array = new JSONArray(json);
			for(int i = 0;i < array.length();i++) {
				JSONObject rokeebears = array.getJSONObject(i);				
				Iterator<String> iter = rokeebears.keys();
				HashMap<String,String> tempMap;
				while(iter.hasNext()){
					tempMap = new HashMap<String, String>();
					String key = iter.next();
					String value = rokeebears.getString(key);
					responseBean.resultMap.put(key, value);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return responseBean;
	}
	
}
