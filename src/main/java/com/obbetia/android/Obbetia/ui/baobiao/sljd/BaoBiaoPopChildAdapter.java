/*
 * Binds Office rows to a single text view showing BM02. The isbol flag fixes the text gravity for
 * the whole list, and the row at the selected index gets a gray background.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.fx.FxSearchHolder;

import java.util.ArrayList;
import java.util.List;

public class BaoBiaoPopChildAdapter extends BaseAdapter{

	private Context mContext;
	private List<Office> dataList = new ArrayList<Office>();
	private int mSelectIndex = -1;
	private boolean isbol = false;

	public BaoBiaoPopChildAdapter(Context context, boolean isbol){
		mContext = context;
		this.isbol = isbol;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(Office obj) {
		dataList.add(obj);
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<Office> list) {
		dataList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void clearALlItems() {
		synchronized (dataList) {
			dataList.clear();
		}
		this.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {

		// The FxSearchHolder from the fx package is reused here; only its textView field is
		// filled.
		FxSearchHolder holder;
		final Office itemData = dataList.get(position);

		if (convertView == null) {
			holder = new FxSearchHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bao_biao_pop_child_list_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.bao_biao_pop_child_list_item_name_tv);

			convertView.setTag(holder);
		} else {
			holder = (FxSearchHolder) convertView.getTag();
		}
		holder.textView.setText(itemData.BM02);
		// Gravity and background are set on every bind because recycled views keep the values from
		// their previous row.
		if(isbol){
			holder.textView.setGravity(Gravity.CENTER);
		}else{
			holder.textView.setGravity(Gravity.CENTER_VERTICAL);
		}
		// With the starting index of -1, no row is grey until setSelectPosition is called.
		if (position == mSelectIndex) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public void setSelectPosition(int selectIndex) {
		mSelectIndex = selectIndex;
		this.notifyDataSetChanged();
	}
	
}
