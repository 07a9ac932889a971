/*
 * Parses a JSON reply into this bean. It reads the int "type", and only when it is 1 does it turn
 * each element of "bzclryList" into a map holding rybh, rymc and gwfzmc plus an isCheck flag set
 * to false. Any JSONException is printed and rethrown, so a caller gets either a filled bean or
 * the exception.
 */
package com.obbetia.android.Obbetia.ui.sp.executor;

import com.obbetia.android.Obbetia.base.ResponseBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecutopBmListBaen extends ResponseBean
{

	private static final long	serialVersionUID	= 1L;
	public int					type;
	public int					totalPage;

	public ArrayList<HashMap<String, Object>>	listData;

	/**
	 * When type is not 1, listData stays null and the array is never read; totalPage is not set by
	 * this method.
	 */
	public static ExecutopBmListBaen resolve(String responseStr) throws JSONException
	{
		ExecutopBmListBaen baen = new ExecutopBmListBaen();
		try
		{
			JSONObject jsonObject = new JSONObject(responseStr);
			baen.type = jsonObject.getInt("type");
			if (baen.type == 1)
			{

				JSONArray jsonArray = jsonObject.getJSONArray("bzclryList");
				int leg = jsonArray.length();
				baen.listData = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				for (int i = 0; i < leg; i++)
				{
					JSONObject itemObject = jsonArray.getJSONObject(i);
					hashMap = new HashMap<String, Object>();
					// JSONObject.get throws when a key is absent, so one incomplete element aborts
					// the whole parse; values keep their JSON types rather than being converted to
					// strings.
					hashMap.put("rybh", itemObject.get("rybh"));
					hashMap.put("rymc", itemObject.get("rymc"));
					hashMap.put("gwfzmc", itemObject.get("gwfzmc"));
					// Every row starts unchecked.
					hashMap.put("isCheck", false);
					baen.listData.add(hashMap);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}

		return baen;
	}
}
