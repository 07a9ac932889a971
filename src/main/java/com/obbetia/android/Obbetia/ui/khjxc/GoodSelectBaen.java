/*
 * Parses a server response into a status value in type and, when type is 1, a list of Good objects
 * built by Gson from the "list" field. Parsing happens once, in the constructor.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.android.Obbetia.base.BaseBaen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodSelectBaen extends BaseBaen {
	private static final long serialVersionUID = 1L;
	public Activity mAc;
	public int type;
	public String error;

	public ArrayList<Good> goodlList;

	public GoodSelectBaen(Activity ac, String response) {
		this.mAc = ac;
		// gson is a field inherited from BaseBaen and must be set before resolve uses it.
		gson = new Gson();
		resolve(response);
	}

	/**
	 * If type is not 1, goodlList stays null; a JSON error is printed and leaves type at 0 and
	 * goodlList null, so callers see a non-1 type.
	 */
	public void resolve(String responseStr) {
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			type = jsonObject.getInt("type");
			if (type == 1) {
				// getString returns the array as JSON text, which Gson then parses again into a
				// List of Good.
				String list = jsonObject.getString("list");
				goodlList = gson.fromJson(list, new TypeToken<List<Good>>() {
				}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
