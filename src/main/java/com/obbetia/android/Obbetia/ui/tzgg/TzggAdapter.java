/*
 * Feeds a list view with Tzgg items, some drawn as month group headers and the rest as notice
 * rows. An item counts as a header when its xxbt is found in tagList, which addTags fills without
 * duplicates, and getView picks the layout and the binding from that test. A notice row shows the
 * time from getCjsjs, a read or unread icon chosen by ckbj, and the xxbt text, with an inline icon
 * when fjbj is nonzero. The position given to setSelectItem gets the highlighted background.
 */
package com.obbetia.android.Obbetia.ui.tzgg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.tzgg.TzggBaen.Tzgg;

import java.util.ArrayList;
import java.util.Iterator;

public class TzggAdapter extends BaseAdapter {
	private Context mContext;

	public ArrayList<String> tagList;
	private ArrayList<Tzgg> mListItemData;
	/**
	 * The value -1 means no row is highlighted, because no list position equals it.
	 */
	private int mSelectItem = -1;

	public TzggAdapter(Context context) {
		mContext = context;
		mListItemData = new ArrayList<Tzgg>();
		tagList = new ArrayList<String>();
	}

	public void addItem(Tzgg obj) {
		mListItemData.add(obj);
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<Tzgg> obj) {
		mListItemData.addAll(obj);
		this.notifyDataSetChanged();
	}

	/**
	 * Appends each tag that is not already present. It does not notify the view, so new tags take
	 * effect on the next redraw, such as the one that addItems triggers.
	 */
	public void addTags(ArrayList<String> obj) {
		Iterator<String> it = obj.iterator();
		while (it.hasNext()) {
			String item = it.next();
			if (tagList.contains(item)) {
				continue;
			}
			tagList.add(item);
		}
	}

	public ArrayList<Tzgg> getListItemData() {
		return mListItemData;
	}

	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mListItemData.size();
	}

	public Object getItem(int position) {
		return mListItemData.get(position);
	}

	/**
	 * Every item reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Tzgg data = mListItemData.get(position);

		// Month group headers and notice rows use different layouts, so views are not recycled
		ViewHolder holder = new ViewHolder();
		// The header test compares values only: any item whose xxbt string is in tagList gets the
		// group layout, whatever its other fields hold.
		if (tagList.contains(data.xxbt)) {
			holder.isTag = true;
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tzgg_group_item, parent, false);
		} else {
			holder.isTag = false;
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tzgg_item, parent, false);
			holder.tzgg_item_content_lt = (LinearLayout) convertView
					.findViewById(R.id.tzgg_item_content_lt);
			holder.tzgg_item_name_tv = (TextView) convertView
					.findViewById(R.id.tzgg_item_name_tv);
			holder.tzgg_item_time_tv = (TextView) convertView
					.findViewById(R.id.tzgg_item_time_tv);
			holder.tzgg_item_ckbj_iv = (ImageView) convertView
					.findViewById(R.id.tzgg_item_ckbj_iv);

		}
		convertView.setTag(holder);

		if (holder.isTag) {
			TextView tzgg_group_item_month_tv = (TextView) convertView
					.findViewById(R.id.tzgg_group_item_month_tv);
			TextView tzgg_group_item_year_tv = (TextView) convertView
					.findViewById(R.id.tzgg_group_item_year_tv);

			// A header row shows the xxbt value with a fixed suffix added, and the item's year.
			tzgg_group_item_month_tv.setText(data.xxbt + "月");
			tzgg_group_item_year_tv.setText(data.year);
		} else {
			holder.tzgg_item_time_tv.setText(data.getCjsjs());
			// A ckbj of 0 selects the unread icon; any other value, negative ones included,
			// selects the read icon.
			if (data.ckbj == 0) {
				holder.tzgg_item_ckbj_iv.setImageResource(R.drawable.unread);
			} else {
				holder.tzgg_item_ckbj_iv.setImageResource(R.drawable.read);
			}

			holder.tzgg_item_name_tv
					.setText(StringUtils.toDBC(data.xxbt));

			// Any nonzero fjbj appends an inline image after the text; Html.fromHtml passes the
			// img src to imageGetter below.
			if (data.fjbj != 0) {
				holder.tzgg_item_name_tv.append(Html.fromHtml(
						"<img src='2130837557'/>", imageGetter,
						null));
			}
			// Each row sets its background explicitly, so only the row whose position equals
			// mSelectItem shows the selected drawable.
			if (mSelectItem == position) {
				holder.tzgg_item_content_lt
						.setBackgroundResource(R.drawable.notice_sel);
			} else {
				holder.tzgg_item_content_lt
						.setBackgroundResource(R.drawable.notice);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout tzgg_item_content_lt;
		private TextView tzgg_item_name_tv;
		private TextView tzgg_item_time_tv;
		private ImageView tzgg_item_ckbj_iv;

		private boolean isTag = false;
	}

	// Resolves the img src as a drawable resource id
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);

			Drawable d = mContext.getResources().getDrawable(id);
			// The returned drawable needs bounds to be drawn inside the text; a drawable's default
			// bounds are zero-sized.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

}
