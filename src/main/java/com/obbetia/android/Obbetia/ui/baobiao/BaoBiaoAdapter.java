/*
 * Builds the report tiles for a grid from the report menu held on the shared AppContext, and binds
 * each tile to an inflated grid item. The constructor walks baobiaoMenu once and keeps only
 * entries whose RIGHTSID is 80, 81 or 82, turning each into a BaoBiao with a fixed id, icon and
 * label; every other entry is skipped. getView reuses recycled items through a ViewHolder tag, and
 * getId exposes the fixed id so a click handler can tell which report was picked whatever its
 * position.
 */
package com.obbetia.android.Obbetia.ui.baobiao;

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

public class BaoBiaoAdapter extends BaseAdapter {

	
	private Context mContext;
	
	/**
	 * Tiles in the order their matching menu entries appear; filled once in the constructor and
	 * not changed afterwards, so getCount and getId stay consistent.
	 */
	private ArrayList<BaoBiao> arrayList;
	public BaoBiaoAdapter(Context context) {
		this.mContext = context;
		arrayList = new ArrayList<BaoBiaoAdapter.BaoBiao>();
		
		ArrayList<Menu> baobiaoMenu = AppContext.getInstance().baobiaoMenu;
		
		// RIGHTSID 81 yields id 1, 80 yields id 2 and 82 yields id 3, so the id does not follow
		// RIGHTSID order; a repeated menu entry adds a repeated tile.
		for(Menu menu:baobiaoMenu){
			if(menu.RIGHTSID == 81){
				//销量进度表
				BaoBiao baoBiao = new BaoBiao();
				baoBiao.id = 1;
				baoBiao.imageId = R.drawable.baobiao_xxjdb;
				baoBiao.name = "销量进度表";
				arrayList.add(baoBiao);
			}else if(menu.RIGHTSID == 80){
				//损益表
				BaoBiao baoBiao = new BaoBiao();
				baoBiao.id = 2;
				baoBiao.imageId = R.drawable.baobiao_syb;
				baoBiao.name = "损益表";
				arrayList.add(baoBiao);
			}else if(menu.RIGHTSID == 82){
				//库存表
				BaoBiao baoBiao = new BaoBiao();
				baoBiao.id = 3;
				baoBiao.imageId = R.drawable.baobiao_kcb;
				baoBiao.name = "库存表";
				arrayList.add(baoBiao);
			}
		}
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
		return 0;
	}

	/**
	 * Returns the fixed id (1, 2 or 3) of the tile at position, which the fragment maps to a
	 * screen; a position outside the list throws IndexOutOfBoundsException.
	 */
	public int getId(int position){
		return arrayList.get(position).id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaoBiao data = arrayList.get(position);
		ViewHolder holder;
		// A new item is inflated only when the grid offers no recycled view; the holder in the tag
		// lets recycled views skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_gridview_item, null);
			holder.hyf_list_item_title_tv = (TextView) convertView.findViewById(R.id.textView1);
			holder.hyf_list_item_title_img = (ImageView) convertView.findViewById(R.id.imageView1);
			
			holder.hyf_list_item_title_tv.setVisibility(View.VISIBLE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Icon and label are set on every call, since a recycled view still shows the previous
		// tile.
		holder.hyf_list_item_title_img.setImageResource(data.imageId);
		holder.hyf_list_item_title_tv.setText(data.name);
		
		return convertView;
	}
	
	
	/**
	 * One tile: id is the value the fragment switches on, imageId a drawable resource, name the
	 * label.
	 */
	public class BaoBiao{
		int id;
		int imageId;
		String name;
	}
	
	private class ViewHolder {
        private TextView hyf_list_item_title_tv;
        private ImageView hyf_list_item_title_img;
    }
}
