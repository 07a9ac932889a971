/*
 * Same synced-scroll table base as the plain version, but only the first column comes from the row
 * layout and the rest are built in code. For each inflated row the adapter binds the first key to
 * item_title, then appends to the row's LinearLayout one fixed-width centered TextView plus one
 * divider for each remaining key. Binding fills each cell from the row's map, shows placeholder
 * text when a value is null, and routes taps to clickItemChild. Rows stay aligned horizontally
 * through addHViews and onScrollChanged.
 */
package com.obbetia.android.Obbetia.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnoro.wight.CHScrollView;
import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseBaoBiaoTestActivity extends BaseActivity {

	public HorizontalScrollView mTouchView;
	public List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
	public ListView mListView;
	
	/**
	 * One params object shared by every divider: 1 pixel wide and the full height of its parent.
	 */
	ViewGroup.LayoutParams linelp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
	int color = Color.parseColor("#adb1b4");
	
	/**
	 * Width in pixels of each generated column; onCreate replaces this default with 120dp
	 * converted by screen density.
	 */
	private int width = 160;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		float mScale = getResources().getDisplayMetrics().density;
		// The cast truncates: density 2.0 gives 240, density 1.33 gives 159.
		width = (int)(120*mScale);
	}

	/**
	 * Copies the last-registered row's offset onto the new row after layout through
	 * mListView.post, then adds the row to the set that onScrollChanged drives.
	 */
	public void addHViews(final CHScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			CHScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	/**
	 * mTouchView is skipped so the view under the finger is not scrolled to its own position.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (CHScrollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	protected void clickItemChild(int position,String keyName) {
		
	}

	/**
	 * 解析 "id&name[&status]/..." 格式的字符串
	 */
	public ArrayList<HashMap<String, Object>> getList(String listString) {
		// "1&A&0/2&B" gives [{id=1, name=A, status=0}, {id=2, name=B}]; status is set only when a
		// segment has exactly three fields, and a segment without "&" throws at ss[1].
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String[] strs = listString.split("/");
		for (int i = 0; i < strs.length; i++) {
			String[] ss = strs[i].split("&");
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", ss[0]);
			hashMap.put("name", ss[1]);
			if(ss.length == 3){
				hashMap.put("status", ss[2]);
			}
			list.add(hashMap);
		}
		return list;
	}

	public class ScrollAdapter extends SimpleAdapter {

		private int[] to;
		private Context context;
		private ArrayList<? extends Map<String, ?>> datas;
		private int res;
		private String[] from;
		private ArrayList<HashMap<String, String>> keys;
		private String[] gdKeys;
		

		/**
		 * The column map is built from keys; to only reaches SimpleAdapter, and gdKeys stays null
		 * with this constructor.
		 */
		public ScrollAdapter(Context context,
				ArrayList<? extends Map<String, ?>> data, int resource,
				String[] from, ArrayList<HashMap<String, String>> keys, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.datas = data;
			this.res = resource;
			this.from = from;
			this.keys = keys;
		}
		
		public ScrollAdapter(Context context,
				ArrayList<? extends Map<String, ?>> data, int resource,
				String[] from, ArrayList<HashMap<String, String>> keys, int[] to,String[] gdkeys) {
			super(context, data, resource, from, to);
			this.context = context;
			this.datas = data;
			this.res = resource;
			this.from = from;
			this.keys = keys;
			this.gdKeys = gdkeys;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			HashMap<String, View> map;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(res, null);
				CHScrollView scrollView = ((CHScrollView) view
						.findViewById(R.id.item_scroll));
				addHViews(scrollView);
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.bao_biao_sy_list_item_lineLayout);
				map = new HashMap<String, View>();
				
				TextView textView = (TextView) view.findViewById(R.id.item_title);
				// The first key is the fixed title column from the layout, so keys must not be
				// empty.
				String key = keys.get(0).get("keyName").toString();
				map.put(key, textView);
				
				// 其余列动态生成文字和分隔线
				for (int i = 1; i < keys.size(); i++) {
					TextView mtv = new TextView(mContext);
					mtv.setWidth(width);
					mtv.setGravity(Gravity.CENTER);
					HashMap<String, String> hashMap = keys.get(i);
					String keyName = hashMap.get("keyName");
					layout.addView(mtv);
					map.put(keyName, mtv);
					
					View lineView = new View(mContext);
					lineView.setBackgroundColor(color);
					lineView.setLayoutParams(linelp);
					layout.addView(lineView); 
				}
				
				// The key-to-view map is the row's tag, so a recycled row keeps its generated
				// columns and only has its text rebound.
				view.setTag(map);
			}
			// 修改背景颜色
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.l_gray);
			} else {
				view.setBackgroundResource(R.color.ls_gray);
			}

			map = (HashMap<String, View>) view.getTag();
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// A missing or null value shows the placeholder instead of throwing; HashMap key
				// order does not matter since each key binds only its own view.
				if(datas.get(position).get(key) == null){
					((TextView) map.get(key)).setText("没数据");
				}else{
					((TextView) map.get(key)).setText(datas.get(position).get(key)
							.toString());
				}
				
				// 文字点击监听
				((TextView) map.get(key)).setOnClickListener(new ItemChildClickListener(position,key));
				
				
			}
			return view;
		}
	}

	
	class ItemChildClickListener implements View.OnClickListener {

		private int position;
		private String  keyname;
		
		
		public ItemChildClickListener(int position, String key) {
			this.position = position;
			this.keyname = key;
		}

		@Override
		public void onClick(View arg0) {
			clickItemChild(position,keyname);
		}

	}

}
