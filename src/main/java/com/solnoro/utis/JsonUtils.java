package com.solnoro.utis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON to and from plain maps.
 */
public class JsonUtils {

	/**
	 * A JSON object as a HashMap: objects become HashMaps, arrays ArrayLists, numbers stay as
	 * org.json reads them (Integer for small whole numbers), null becomes "".
	 */
	public static HashMap<String, Object> parseJson(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		if (value == JSONObject.NULL) {
			return "";
		}
		return value;
	}

	public static String fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
