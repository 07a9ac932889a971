/*
 * Parses a JSON reply into this bean. It reads the int "type", and only when it is 1 does it
 * convert each element of "arr" into a map of RYBH, RYMC and GWFZMC strings plus isCheck set to
 * false. ExecutopPop.loadData uses it on search replies, and a JSONException is printed and
 * rethrown to that caller.
 */
package com.obbetia.android.Obbetia.ui.sp.executor;

import com.obbetia.android.Obbetia.base.ResponseBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecutopListBaen extends ResponseBean
{

	private static final long	serialVersionUID	= 1L;
	public int					type;
	public int					totalPage;

	public ArrayList<HashMap<String, Object>>	listData;

	public static ExecutopListBaen resolve(String responseStr) throws JSONException
	{
		ExecutopListBaen baen = new ExecutopListBaen();
		try
		{
			JSONObject jsonObject = new JSONObject(responseStr);
			baen.type = jsonObject.getInt("type");
			// Any other type leaves listData null, which ExecutopPop.loadData checks before using
			// it.
			if (baen.type == 1)
			{

				JSONArray jsonArray = jsonObject.getJSONArray("arr");
				int leg = jsonArray.length();
				baen.listData = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				for (int i = 0; i < leg; i++)
				{
					JSONObject itemObject = jsonArray.getJSONObject(i);
					hashMap = new HashMap<String, Object>();
					// getString throws when RYBH or RYMC is missing, failing the whole parse,
					// while a missing GWFZMC falls back to an empty string.
					hashMap.put("RYBH", itemObject.getString("RYBH"));
					hashMap.put("RYMC", itemObject.getString("RYMC"));
					if (itemObject.has("GWFZMC"))
					{
						hashMap.put("GWFZMC", itemObject.getString("GWFZMC"));
					} else
					{
						hashMap.put("GWFZMC", "");
					}
					// ExecutopPop's click handler casts this value to Boolean and flips it.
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
