/*
 * Parses the login response JSON and, on success, loads the user, czy, version info and menus into
 * the AppContext singleton. The constructor calls resolve at once, so the object carries type and
 * error back to its caller while the app-wide state changes as a side effect. On success, init
 * builds the home menu: server-granted entries from a fixed set of top-level rights ids come
 * first, sorted by id with highlighted images, then the rest of that set as non-granted entries,
 * then two fixed entries. It also collects rights 80 to 82 into AppContext.baobiaoMenu.
 */
package com.obbetia.android.Obbetia.ui.login;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnoro.utis.JsonUtils;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.base.BaseBaen;
import com.obbetia.android.Obbetia.entity.Czy;
import com.obbetia.android.Obbetia.entity.Menu;
import com.obbetia.android.Obbetia.entity.User;
import com.obbetia.android.Obbetia.entity.Versionobj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaen extends BaseBaen {

	private static final long serialVersionUID = 1L;
	/**
	 * 1 means success; any other server value, or 0 after a parse error, means failure with error
	 * set.
	 */
	public int type;
	public String error;
	public Context mAc;
	/**
	 * Filled only when type is 1; init reads it.
	 */
	public ArrayList<Menu> menuList;
	/**
	 * Set by getMenu for rights id 5 and read in init for the special-price entry; stays false
	 * when id 5 is not granted.
	 */
	private boolean tjd_permissions = false;

	public LoginBaen(Context ac, String json) {

		mAc = ac;
		// gson is inherited from BaseBaen and must be set before resolve uses it.
		gson = new Gson();

		resolve(json);
	}

	public void resolve(String responseStr) {

		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			// getInt throws JSONException when type is missing or not numeric, and so does a
			// missing info, czy, menu or versionobj key; the catch turns each case into type 0
			// with a parse-error message.
			type = jsonObject.getInt("type");
			if (type == 1) {

				String info = jsonObject.getString("info");
				String czy = jsonObject.getString("czy");
				String menu = jsonObject.getString("menu");
				LogUtil.d("Menu", menu);
				String versionobj = jsonObject.getString("versionobj");

				HashMap<String, Object> hashMap = JsonUtils.parseJson(info);

				// BM09 is normalised: absent from the info text gives 0, present but blank gives
				// -1, and any other value is kept as parsed.
				if (info.contains("BM09")) {
					String object = hashMap.get("BM09").toString();
					if (StringUtils.isBlank(object)) {
						hashMap.put("BM09", -1);
					}
				} else {
					hashMap.put("BM09", 0);
				}

				// Serialised back so that Gson builds User from the normalised text.
				info = JsonUtils.fromHashMap(hashMap);

				AppContext appContext = AppContext.getInstance();

				appContext.user = gson.fromJson(info, User.class);
				// The anonymous TypeToken subclass carries the generic List<Menu> type, which a
				// plain class literal cannot express.
				menuList = gson.fromJson(menu,
						new TypeToken<List<Menu>>() {
						}.getType());

				appContext.versionoInfo = gson.fromJson(versionobj,
						Versionobj.class);
				appContext.czy = gson.fromJson(czy, Czy.class);

				// Runs only after menuList is parsed, since init iterates it.
				init();

			} else {

				error = jsonObject.get("msg").toString();

			}

		} catch (JSONException e) {

			type = 0;
			error = "数据解析错误";
			e.printStackTrace();
		}

	}

	/**
	 * Builds a top-level entry (PARENTID -1) for a rights id; permissions selects the highlighted
	 * big image. Ids 2, 3, 4, 38 and 41 return null and callers skip them; an unlisted id returns
	 * a Menu with only id, parent and permission set.
	 */
	private Menu getMenu(int nums, boolean permissions) {

		Menu menu = new Menu();
		menu.RIGHTSID = nums;
		menu.PARENTID = -1;
		menu.permissions = permissions;

		if (nums == 1) {
			menu.NAME = "零售销量";

			menu.bigImage = R.drawable.menu_big_jinxiaocun;
			if (permissions) {
				menu.bigImage = R.drawable.menu_big_jinxiaocun_h;
			}
			menu.minImage = R.drawable.menu_min_jinxiaocun;

		} 
		else if (nums == 2) {
			menu = null;
		}
		else if (nums == 3) {
			menu = null;
		}
		else if (nums == 4) {
			menu = null;
		}
		else if (nums == 5) {

			// The last getMenu call for id 5 decides this value, which init reads afterwards.
			tjd_permissions = permissions;

			menu.NAME = "分销开单";

			menu.bigImage = R.drawable.menu_big_fenxiao;
			if (permissions) {
				menu.bigImage = R.drawable.menu_big_fenxiao_h;
			}
			menu.minImage = R.drawable.menu_min_fenxiao;

		} else if (nums == 6) {

			menu.NAME = "报告审批";

			menu.bigImage = R.drawable.menu_big_shenpi;
			if (permissions) {
				menu.bigImage = R.drawable.menu_big_shenpi_h;
			}
			menu.minImage = R.drawable.menu_min_shenpi;

		} else if (nums == 7) {

			menu.NAME = "业务报表";

			menu.bigImage = R.drawable.menu_big_baobiao;
			if (permissions) {
				menu.bigImage = R.drawable.menu_big_baobiao_h;
			}
			menu.minImage = R.drawable.menu_min_baobiao;

		} else if (nums == 8) {

			menu.NAME = "文件通知";

			menu.bigImage = R.drawable.menu_big_wenjian;
			if (permissions) {
				menu.bigImage = R.drawable.menu_big_wenjian_h;
			}
			menu.minImage = R.drawable.menu_min_wenjian;

		} else if (nums == 9) {

			menu.NAME = "我的资料";

			menu.bigImage = R.drawable.menu_big_ziliao;
			if (permissions) {
				menu.bigImage = R.drawable.menu_big_ziliao_h;
			}
			menu.minImage = R.drawable.menu_min_ziliao;

		} else if (nums == 38) {
			menu = null;
		}
		else if (nums == 41) {
			menu = null;
		}
		else if (nums == 50) {
			menu.NAME = "客户返利";

			menu.bigImage = R.drawable.menu_bigkhfl;
			if (permissions) {
				menu.bigImage = R.drawable.menu_big_khfl_h;
			}
			menu.minImage = R.drawable.menu_min_khfl;

		}

		return menu;
	}

	private void init() {


		ArrayList<Menu> menus = new ArrayList<Menu>();
		ArrayList<Menu> m1 = new ArrayList<Menu>();
		ArrayList<Menu> m2 = new ArrayList<Menu>();

		// Example: top-level server items with RIGHTSID 7 and 1 give m1 = [1, 7]; m2 then gets
		// non-granted entries 5, 6, 8, 9 and 50, while 3 and 4 yield null and are dropped.
		int nums[] = { 1,3,4, 5, 6, 7, 8, 9,50};
		for (Menu item : menuList) {

			for (int i = 0; i < nums.length; i++) {

				if (item.PARENTID == -1 && item.RIGHTSID == nums[i]) {

					item.permissions = true;

					System.out.println("rightsid:" + item.RIGHTSID);

					Menu menu = getMenu(item.RIGHTSID, true);
					if(menu!=null)
						m1.add(menu);
					break;
				}
			}
		}


		for (int i = 0; i < nums.length; i++) {

			int j = nums[i];

			boolean bool = true;
			// An id counts as granted only if its entry reached m1; ids whose getMenu returns null
			// never do, and the null check below drops them again.
			for (Menu meanMenu : m1) {

				if (meanMenu.RIGHTSID == j) {

					bool = false;
					break;
				}
			}

			if (bool) {
				
				Menu childMenu = getMenu(j, false);
				if(childMenu!=null)
					m2.add(childMenu);
			}
		}

		// Granted entries end up in ascending id order, followed by non-granted entries, also
		// ascending.
		Comparator comp = new Menucomparator();
		Collections.sort(m1, comp);
		Collections.sort(m2, comp);

		for (Menu item : m1) {

			menus.add(item);
		}
		for (Menu item : m2) {

			menus.add(item);
		}

		/**报表菜单*/
		ArrayList<Menu> baobiaoMenu = new ArrayList<Menu>();
		// Items 80, 81 and 82 are taken from the full server list whatever their PARENTID, in
		// server order.
		for(Menu item:menuList){

			if(item.RIGHTSID==80){
				baobiaoMenu.add(item);
				continue;
			}
			if(item.RIGHTSID==81){
				baobiaoMenu.add(item);
				continue;
			}
			if(item.RIGHTSID==82){
				baobiaoMenu.add(item);
				continue;
			}
		}
		AppContext.getInstance().baobiaoMenu = baobiaoMenu;

		/*特价申请*/
		Menu menu =new Menu();
		menu.NAME ="特价申请";
		menu.RIGHTSID = 60;
		menu.PARENTID = -1;
		menu.permissions = tjd_permissions;
		menu.bigImage = R.drawable.menu_big_tejia;
		if(tjd_permissions)
			menu.bigImage = R.drawable.menu_big_tejia_h;
		menu.minImage = R.drawable.menu_min_tejia;
		
		/*六龙系统*/
		Menu menu2 =new Menu();
		menu2.NAME ="六龙系统";
		menu2.RIGHTSID = 70;
		menu2.PARENTID = -1;
		menu2.permissions = true;
		menu2.bigImage=R.drawable.ggwl_max;
		menu2.minImage=R.drawable.ggwl_min;
		
		/*样机盘点*/
		Menu menu3 =new Menu();
		menu3.NAME ="样机盘点";
		menu3.RIGHTSID = 80;
		menu3.PARENTID = -1;
		menu3.permissions = true;
		menu3.bigImage=R.drawable.ggwl_max;
		menu3.minImage=R.drawable.ggwl_min;

		// These two follow all the sorted entries, in this order.
		menus.add(menu);
		menus.add(menu2);
		
		AppContext.getInstance().menus = menus;

	}
	
	/**
	 * Orders by ascending RIGHTSID by subtracting the ids; both arguments are cast to Menu, so it
	 * sorts only lists of Menu.
	 */
	public class Menucomparator implements Comparator{
		public int compare(Object o1,Object o2){
			Menu p1 = (Menu)o1;
			Menu p2 = (Menu)o2;
			return p1.RIGHTSID-p2.RIGHTSID;
		}
	}

}
