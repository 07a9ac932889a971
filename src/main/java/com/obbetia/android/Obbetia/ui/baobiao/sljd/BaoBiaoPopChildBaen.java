/*
 * Parses the office-list response. When type is 1, the "list" value is turned into Office objects
 * with Gson. Otherwise msg is taken from "msg" or falls back to the text for no data.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.android.Obbetia.base.BaseBaen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoBiaoPopChildBaen extends BaseBaen{

	private static final long serialVersionUID = 1L;
	public ArrayList<Office> listData;
	public String msg;
	public int type;

	public BaoBiaoPopChildBaen(String responseStr) {
		// gson, inherited from BaseBaen, must be assigned before resolve because resolve uses it.
		gson = new Gson();
		resolve(responseStr);
	}

	public void resolve(String responseStr) {
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			type = jsonObject.getInt("type");
			if (type == 1) {
				String list = jsonObject.getString("list");
				listData = gson.fromJson(list, new TypeToken<List<Office>>() {}.getType());
			}else{
				msg = jsonObject.opt("msg")!= null ? jsonObject.opt("msg").toString() : "无数据";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
