/*
 * Parses a notice-list response into listData, a flat list in which a header Tzgg comes before a
 * month's notices the first time that month appears. The tagList passed in, or a new list when it
 * is null, records the months that already have headers, so reusing one list across responses
 * stops a month from getting a second header. When type is not 1, no list is read, and msg takes
 * the response's msg value or a fixed fallback text.
 */
package com.obbetia.android.Obbetia.ui.tzgg;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnoro.utis.StringUtils;
import com.solnoro.utis.TimeUtils;
import com.obbetia.android.Obbetia.base.BaseBaen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TzggBaen extends BaseBaen {

	private static final long serialVersionUID = 1L;
	public int type;
	public String msg;
	public ArrayList<String> tagList;

	public ArrayList<Tzgg> listData;

	public TzggBaen(String response,
			ArrayList<String> list) {
		// gson is inherited from BaseBaen and must be set before resolve, which uses it to decode
		// each month's nested list.
		gson = new Gson();

		// The caller's list is stored, not copied, so months added during parsing also appear in
		// the caller's list.
		tagList = list;
		resolve(response);
	}

	public void resolve(String response) {
		listData = new ArrayList<TzggBaen.Tzgg>();
		if(tagList == null){
			tagList = new ArrayList<String>();
		}
		try {

			JSONObject jsonObject = new JSONObject(response);
			type = jsonObject.getInt("type");
			if(type == 1){
				
				JSONArray obj = jsonObject.getJSONArray("list");
				for (int i = 0; i < obj.length(); i++) {
					JSONObject object = obj.getJSONObject(i);

					String month = object.getString("month");
					String year = object.getString("year");
					// The nested list is read as a JSON string and then decoded by Gson into Tzgg
					// objects.
					String list = object.getString("list");
					
					// Insert a month header item the first time a month appears
					if(!tagList.contains(month)){
						tagList.add(month);
						Tzgg dd = new Tzgg();
						dd.xxbh = -1;
						dd.xxbt = month;
						dd.year = year;
						dd.month = month;
						dd.fjbj = 0;
						dd.cjsj = "";
						// itemType 2 and xxbh -1 mark this item as a header, not a parsed notice.
						dd.itemType = 2;
						listData.add(dd);
					}
					
					ArrayList<Tzgg> dArrayList = gson.fromJson(list,
							new TypeToken<List<Tzgg>>() {
					}.getType());
					listData.addAll(dArrayList);
				}
			}else{
				msg = jsonObject.opt("msg") != null ? jsonObject.opt("msg")
						.toString() : "无数据";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class Tzgg implements Serializable {
		private static final long serialVersionUID = 1L;
		public int xxbh;
		public String xxbt;
		public int fjbj;
		public String cjsj;
		public String cjsjs;
		public int ckbj;
		public String month;
		public String year;

		public int itemType = 1;

		public String getCjsjs() {
			if (StringUtils.isEmpty(cjsjs)) {
				if (!StringUtils.isEmpty(cjsj)) {
					cjsjs = TimeUtils.getTime(cjsj, TimeUtils.MD_FORMAT_DATE);
				}
			}
			return cjsjs;
		}
	}

}
