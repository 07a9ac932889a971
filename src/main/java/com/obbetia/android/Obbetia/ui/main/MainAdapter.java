/*
 * Feeds MainActivity's grid from AppContext's menus list, holding the same list object rather than
 * a copy. getView recycles tiles through a ViewHolder kept in the view's tag. Each tile is filled
 * from its Menu's bigImage and NAME. Clicks look up the module's RIGHTSID with getId.
 */
package com.obbetia.android.Obbetia.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.entity.Menu;

import java.util.ArrayList;

/**
 * Module grid of MainActivity: one tile per entry of AppContext's menus, in the order LoginBaen
 * built them (permitted ones first). getId gives the tile's RIGHTSID.
 */
public class MainAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<Menu> arrayList;

	public MainAdapter(Context context) {
		this.mContext = context;
		// Because the reference is shared, later changes to AppContext's menus appear here after
		// notifyDataSetChanged; a null menus list would fail in getCount.
		arrayList = AppContext.getInstance().menus;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position; the module identity comes from getId instead.
		return position;
	}

	public int getId(int position) {
		return arrayList.get(position).RIGHTSID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Menu data = arrayList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the root layout params of main_gridview_item, and
			// the grid applies its own.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_gridview_item, null);
			holder.title_tv = (TextView) convertView.findViewById(R.id.textView1);
			holder.title_img = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			// A recycled tile already holds its views in the tag, so findViewById runs only once
			// per tile.
			holder = (ViewHolder) convertView.getTag();
		}

		// bigImage is taken as a drawable resource id.
		holder.title_img.setImageResource(data.bigImage);
		holder.title_tv.setText(data.NAME);

		return convertView;
	}

	private class ViewHolder {
		private TextView title_tv;
		private ImageView title_img;
	}
}
