/*
 * Turns a JSON detail response into maps and lists: type 1 fills dataMap from fixed top-level keys
 * and builds up to four lists from optional arrays, while any other type only reads msg. A list
 * stays null when its array is absent, so callers must check for null, not just empty. Values
 * taken with get keep the types the JSON library returns for them. A missing required key throws
 * JSONException, which is printed and rethrown.
 */
package com.obbetia.android.Obbetia.ui.sp;

import com.obbetia.android.Obbetia.base.ResponseBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批详细信息
 * 
 */
public class SpDetailBaen extends ResponseBean {
	private static final long serialVersionUID = 1L;
	public int type;
	public ArrayList<HashMap<String, Object>> spListData;
	public ArrayList<HashMap<String, Object>> stepActionListData;
	public ArrayList<HashMap<String, Object>> zyListData;
	public ArrayList<HashMap<String, Object>> listFile;
	/**
	 * Filled only for type 1 with the eleven top-level fields; null otherwise.
	 */
	public HashMap<String, Object> dataMap;
	/**
	 * Set only when type is not 1; getString throws if such a response has no msg.
	 */
	public String msg;

	public static SpDetailBaen resolve(String responseStr) throws JSONException {
		JSONObject jsonObject = null;
		SpDetailBaen baen = new SpDetailBaen();
		JSONArray jsonArray = null;
		JSONObject itemObject = null;
		try {
			jsonObject = new JSONObject(responseStr);
			baen.type = jsonObject.getInt("type");
			if (baen.type == 1) {
				// get throws JSONException for any absent key, so a type 1 response must carry all
				// eleven fields.
				baen.dataMap = new HashMap<String, Object>();
				baen.dataMap.put("BZBH", jsonObject.get("BZBH"));
				baen.dataMap.put("CJRYBH", jsonObject.get("CJRYBH"));
				baen.dataMap.put("CJRYMC", jsonObject.get("CJRYMC"));
				baen.dataMap.put("DOCKEY", jsonObject.get("DOCKEY"));
				baen.dataMap.put("GZLBH", jsonObject.get("GZLBH"));
				baen.dataMap.put("ISCT", jsonObject.get("ISCT"));
				baen.dataMap.put("RZBH", jsonObject.get("RZBH"));
				baen.dataMap.put("XMBH", jsonObject.get("XMBH"));
				baen.dataMap.put("XXBH", jsonObject.get("XXBH"));
				baen.dataMap.put("YWDH", jsonObject.get("YWDH"));
				baen.dataMap.put("ZXBJ", jsonObject.get("ZXBJ"));

				if (jsonObject.has("spList")) {
					jsonArray = jsonObject.getJSONArray("spList");
					int leg = jsonArray.length();
					baen.spListData = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					for (int i = 0; i < leg; i++) {
						itemObject = jsonArray.getJSONObject(i);
						hashMap = new HashMap<String, Object>();
						hashMap.put("cjrybh", itemObject.get("cjrybh"));
						hashMap.put("cjrymc", itemObject.get("cjrymc"));
						hashMap.put("cllrymc", itemObject.get("cllrymc"));
						hashMap.put("clls", itemObject.get("clls"));
						hashMap.put("cllslx", itemObject.get("cllslx"));
						hashMap.put("clrybh", itemObject.get("clrybh"));
						hashMap.put("clsj", itemObject.get("clsj"));
						hashMap.put("desc", itemObject.get("desc"));
						hashMap.put("qtxx", itemObject.get("qtxx"));
						hashMap.put("sxh", itemObject.get("sxh"));
						hashMap.put("sxh", itemObject.get("sxh"));
						// msg is optional per item and defaults to an empty string, so every map
						// has the key.
						if (itemObject.has("msg")) {
							hashMap.put("msg", itemObject.get("msg"));
						} else {
							hashMap.put("msg", "");
						}
						baen.spListData.add(hashMap);
					}
				}
				// Each step action entry is copied under the same lowercase keys it has in the
				// JSON.
				if (jsonObject.has("stepAction")) {
					jsonArray = jsonObject.getJSONArray("stepAction");
					int leg = jsonArray.length();
					baen.stepActionListData = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					for (int i = 0; i < leg; i++) {
						itemObject = jsonArray.getJSONObject(i);
						hashMap = new HashMap<String, Object>();
						hashMap.put("bzbh", itemObject.get("bzbh"));
						hashMap.put("gdbzbh", itemObject.get("gdbzbh"));
						hashMap.put("gdbzmc", itemObject.get("gdbzmc"));
						hashMap.put("xwbh", itemObject.get("xwbh"));
						hashMap.put("xwmc", itemObject.get("xwmc"));
						hashMap.put("xwymbh", itemObject.get("xwymbh"));
						hashMap.put("zzxbj", itemObject.get("zzxbj"));
						baen.stepActionListData.add(hashMap);
					}
				}
				// Each entry keeps its num and converts its nested "list" array into maps of ZDMC
				// and ZDSZ read with getString, so those values are stored as String.
				if (jsonObject.has("zyList")) {
					jsonArray = jsonObject.getJSONArray("zyList");
					int leg = jsonArray.length();
					baen.zyListData = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					for (int i = 0; i < leg; i++) {
						itemObject = jsonArray.getJSONObject(i);
						hashMap = new HashMap<String, Object>();
						hashMap.put("num", itemObject.get("num"));
						// Unlike the outer arrays, "list" is required in every item; its absence
						// throws.
						JSONArray array = itemObject.getJSONArray("list");
						ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
						for (int j = 0; j < array.length(); j++) {
							HashMap<String, String> map2 = new HashMap<String, String>();
							map2.put("ZDMC", array.getJSONObject(j).getString("ZDMC"));
							map2.put("ZDSZ", array.getJSONObject(j).getString("ZDSZ"));
							arrayList.add(map2);
						}
						hashMap.put("list", arrayList);
						baen.zyListData.add(hashMap);
					}
				}
				// Returns right after this list; the result is the same as falling through to the
				// final return.
				if (jsonObject.has("listFile")) {
					jsonArray = jsonObject.getJSONArray("listFile");
					int leg = jsonArray.length();
					baen.listFile = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					for (int i = 0; i < leg; i++) {
						itemObject = jsonArray.getJSONObject(i);
						hashMap = new HashMap<String, Object>();
						hashMap.put("fjlj", itemObject.get("fjlj"));
						hashMap.put("fjmc", itemObject.get("fjmc"));
						hashMap.put("fjsize", itemObject.get("fjsize"));
						baen.listFile.add(hashMap);
					}
					return baen;
				}
			} else {
				baen.msg = jsonObject.getString("msg");
			}
			return baen;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}

	}
}
