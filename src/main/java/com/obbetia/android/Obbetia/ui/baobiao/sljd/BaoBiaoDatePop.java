/*
 * Shows a drop-down list of the current month and the five months before it, each as a yyyyMM
 * string, and passes the tapped string to the registered callback through onReturnDate2. The
 * constructor inflates the layout, builds the PopupWindow and fills the adapter from initData at
 * once, so the six entries are fixed when the object is created. The owner shows the list with
 * showAsDropDown and closes it with dismiss or through the dismiss listener.
 */
package com.obbetia.android.Obbetia.ui.baobiao.sljd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BaoBiaoDatePop implements OnClickListener {
	private Context mContext;
	private PopupWindow popupWindow;
	private View mView;

	private ListView bao_biao_date_years_lv;
	
	private YearsAdapter mAdapter;
	private int year;
	private int month;
	private String currYear;
	private String currMonth;
	
	private BaoBiaoDatePopCallback mCallback;

	public BaoBiaoDatePop(Context context) {

		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.bao_biao_date_pop,
				null);
		popupWindow = new PopupWindow(mView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A non-null background lets touches outside the window dismiss it on older platform
		// releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Both sizes are reset to WRAP_CONTENT, so the window is only as wide as its content
		// despite the MATCH_PARENT given to the constructor.
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		
		
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 stores a value from 1 to 12.
		month = c.get(Calendar.MONTH)+1;
		
		
		initListView();
	}

	private void initListView() {
		bao_biao_date_years_lv = (ListView) mView.findViewById(R.id.bao_biao_date_years_lv);
		mAdapter = new YearsAdapter();
		bao_biao_date_years_lv.setAdapter(mAdapter);
		bao_biao_date_years_lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row map comes from initData, so its name is a six-digit yyyyMM string. Only
				// onReturnDate2 is called here; onReturnDate is never triggered by this class.
				HashMap<String, Object> item = (HashMap<String, Object>) mAdapter.getItem(arg2);
				
				String year = (String) item.get("name");
				if(mCallback != null){
					mCallback.onReturnDate2(year);
				}
				// The data itself does not change; this only rebinds the visible rows.
				mAdapter.notifyDataSetChanged();
			}});
	}

	private void test(View context){
	}
	

	public void showAsDropDown(View v) {
		popupWindow.showAsDropDown(v);
		// Focus and outside touch are set after the window is shown, so update() is needed to
		// apply them to the window already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
	}

	public void setDismissListener(OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
	
	public void setBaoBiaoDatePopCallback(BaoBiaoDatePopCallback callback){
		mCallback = callback;
	}
	
	public interface BaoBiaoDatePopCallback{
		public void onReturnDate(String year ,String month , String date);
		public void onReturnDate2(String date);
	}

	

	public ArrayList<HashMap<String, Object>> initData(){
		
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();

		SimpleDateFormat matter= new SimpleDateFormat("yyyyMM");
		
		// The current month and the five months before it, as yyyyMM
		for (int i = 0; i < 6; i++) {

			// A fresh Calendar on each pass means i months are taken off the current time, not off
			// the previous row. Calendar carries over the year, so i = 3 in a March gives the
			// previous December.
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			BigDecimal format = new BigDecimal(matter.format(date));
			
			calendar.add(Calendar.MONTH, -i);
			
			Date date02 = calendar.getTime();
			// Going through BigDecimal and back with toString keeps the six formatted digits
			// unchanged.
			BigDecimal time02 = new BigDecimal(matter.format(date02));
						
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("name", time02.toString());
			
			arrayList.add(map);
		}
		
		
		return arrayList;
	}
	
	class YearsAdapter extends BaseAdapter{

		private ArrayList<HashMap<String, Object>> arrayList;
		
		public YearsAdapter() {
			super();
			arrayList = initData();
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arrayList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; the click handler reads the row by position instead.
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			HashMap<String, Object> item = arrayList.get(arg0);
			// A recycled row view already holds its ViewHolder in its tag, so the layout is
			// inflated only for new rows.
			if(arg1 == null){
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.bao_biao_date_pop_year_item, null);
				holder.bao_biao_date_pop_item_name_tv = (TextView) arg1.findViewById(R.id.bao_biao_date_pop_item_name_tv);
				arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			
			holder.bao_biao_date_pop_item_name_tv.setText(item.get("name").toString());
			
			return arg1;
		}
		
		private class ViewHolder {
	        private TextView bao_biao_date_pop_item_name_tv;
	    } 
		
	}
	
}
