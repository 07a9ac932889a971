/*
 * Base for full-screen table screens whose rows each hold a horizontal CHScrollView that must stay
 * scrolled in step with the others. ScrollAdapter inflates each row, hands its scroll view to
 * addHViews, and binds text from the row's data map by column key; onScrollChanged then pushes one
 * offset to every registered scroll view. A tap on a cell goes through ItemChildClickListener to
 * clickItemChild, which subclasses override. mListView must be set before rows are inflated once
 * scrolling has started, since addHViews posts through it.
 */
package com.obbetia.android.Obbetia.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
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

public class BaseBaoBiaoActivity extends BaseActivity {

	public HorizontalScrollView mTouchView;
	public List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
	public ListView mListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * A new row copies the horizontal offset of the row registered last, so it appears already
	 * scrolled; e.g. if that row sits at 240, the new one is scrolled to 240. The scroll is posted
	 * to mListView so it runs after the row is laid out; at offset 0 nothing is posted.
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
		// Rows are only inflated when convertView is null, so this list holds one entry per
		// inflated row; BaoBiaoKCActivity.initViews clears it for each new table.
		mHScrollViews.add(hScrollView);
	}

	/**
	 * l and t are the new offsets; the view held in mTouchView is skipped so the one being dragged
	 * is not fed its own position back. oldl and oldt are not read.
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
	 * 解析 "id&name/id&name" 格式的字符串
	 */
	public ArrayList<HashMap<String, Object>> getList(String listString) {
		// "1&A/2&B" gives [{id=1, name=A}, {id=2, name=B}]; fields after a second "&" are dropped,
		// and a segment without "&" (an empty string included) throws
		// ArrayIndexOutOfBoundsException at ss[1].
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String[] strs = listString.split("/");
		for (int i = 0; i < strs.length; i++) {
			String[] ss = strs[i].split("&");
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", ss[0]);
			hashMap.put("name", ss[1]);
			list.add(hashMap);
		}
		return list;
	}

	public class ScrollAdapter extends SimpleAdapter {

		private Context context;
		private ArrayList<? extends Map<String, ?>> datas;
		private int res;
		private String[] from;
		private int[] to;
		private ArrayList<HashMap<String, String>> keys;

		public ScrollAdapter(Context context,
				ArrayList<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, ArrayList<HashMap<String, String>> keys) {
			super(context, data, resource, from, to);
			this.context = context;
			this.datas = data;
			this.res = resource;
			this.from = from;
			this.to = to;
			this.keys = keys;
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
				map = new HashMap<String, View>();
				// keys and to are parallel: the i-th key's "keyName" is paired with view id to[i],
				// so to needs at least keys.size() entries. The key-to-view map is kept as the
				// row's tag so recycled rows skip these lookups.
				for (int i = 0; i < keys.size(); i++) {
					View v = view.findViewById(to[i]);
					String key = keys.get(i).get("keyName");
					map.put(key, v);
				}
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
			// Each value goes through toString, so a null value for any key throws. The listener
			// is replaced on every bind so a recycled row reports its current position, not the
			// one it was inflated for.
			while (iter.hasNext()) {
				String key = iter.next();
				((TextView) map.get(key)).setText(datas.get(position).get(key)
						.toString());
				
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
