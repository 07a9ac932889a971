/*
 * Parses a sales response: reads the type code and, only when it is 1, turns the list field into
 * GoodSales rows with Gson.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.android.Obbetia.base.BaseBaen;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodSalesBaen extends BaseBaen{
	private static final long serialVersionUID = 1L;
	public int type;
	public ArrayList<GoodSales> dataList;
	public String error;
	public Activity mAc;
	
	public GoodSalesBaen(Activity ac, String response){
		this.mAc = ac;
		// gson must be set before resolve runs, because resolve uses it.
		this.gson = new Gson();
		this.resolve(response);
	}
	
	
	@Override
	public void resolve(String responseStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseStr);
			type = jsonObject.getInt("type");
			if(type == 1){
				String list = jsonObject.getString("list");
				Type userType = new  TypeToken<List<GoodSales>>() {}.getType();
			    dataList = gson.fromJson(list, userType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
