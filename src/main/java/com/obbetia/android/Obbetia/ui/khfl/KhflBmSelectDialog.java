/*
 * Lists departments fetched for AppContext.getInstance().czy.BM01 in a dialog and reports the row
 * the user taps. onCreate builds the layout and action bar, then sends the request. A type 1
 * response fills arrayList and only then creates the adapter; any other type shows the no-data
 * view instead. A tap hands BM01, BM02 and BMDZ99 to the registered callback.
 */
package com.obbetia.android.Obbetia.ui.khfl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.HashMap;

public class KhflBmSelectDialog extends Dialog {

	private ArrayList<HashMap<String, Object>> arrayList;
	private AppContext mAppContext;
	private KhflBmSelectAdapter mAdapter;
	private ListView mListView;
	private LinearLayout noDataView;
	private KhflBmSelectCoallBack mCoallBack;
	private Context mContext;

	public KhflBmSelectDialog(Context context) {
		super(context);
		mContext = context;
	}

	public KhflBmSelectDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		mAppContext = AppContext.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.khfl_bm_select_dialog);
		mListView = (ListView) findViewById(R.id.khfl_bm_select_lv);
		noDataView = (LinearLayout) findViewById(R.id.notdata_view);
		initActionBar();
		queryBmByFgs();
	}

	/**
	 * The left button closes the dialog without calling the callback; the right button is hidden.
	 */
	private void initActionBar() {
		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleName("选择部门");
		actionBar.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KhflBmSelectDialog.this.dismiss();
			}
		});
		actionBar.setRightBtnVisibility(View.GONE);
	}

	/**
	 * Runs only after arrayList has been filled, so the adapter's getCount never sees a null list.
	 */
	private void initListView() {
		mAdapter = new KhflBmSelectAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row is the same HashMap held in arrayList. BM01 and BM02 must be present
				// because toString is called on them, while a missing BMDZ99 becomes an empty
				// string. Selecting a row does not dismiss the dialog.
				HashMap<String, Object> hashMaps = (HashMap<String, Object>) mAdapter
						.getItem(arg2);
				String BM01 = hashMaps.get("BM01").toString();
				String BM02 = hashMaps.get("BM02").toString();
				String BMDZ99 = "";
				if(hashMaps.get("BMDZ99")!=null)
				  BMDZ99 = hashMaps.get("BMDZ99").toString();
			
				// If no callback is registered, the tap is ignored.
				if (mCoallBack != null) {
					mCoallBack.onSelectItemClick(BM01, BM02, BMDZ99);
				}
			}

		});
	}

	private void queryBmByFgs() {
		String BM01 = AppContext.getInstance().czy.BM01;
		CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(
				mContext) {

			@Override
			public void onRefreshData(String content) {
				// KhflBmBaen parses the raw response text, and only type 1 counts as success. For
				// example, type 0 shows the no-data view and leaves arrayList null.
				KhflBmBaen baen = new KhflBmBaen(content);
				if (baen.type == 1) {
					arrayList = baen.listData;
					Log.d("zd", arrayList.size() + "");
					initListView();
				} else {
					mListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
			}
		};
		HttpClient.queryBmByFgs(hanlder, BM01);
	}

	class KhflBmSelectAdapter extends BaseAdapter {

		public KhflBmSelectAdapter(Context context) {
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
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView carries its ViewHolder as a tag, so findViewById runs only
			// when a new row is inflated. Each row must hold a BM02 value.
			HashMap<String, Object> data = arrayList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.khfl_bm_select_list_item, null);
				holder.khfl_bm_select_list_item_tv = (TextView) convertView
						.findViewById(R.id.khfl_bm_select_list_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.khfl_bm_select_list_item_tv.setText(data.get("BM02")
					.toString());
			return convertView;
		}

		private class ViewHolder {
			private TextView khfl_bm_select_list_item_tv;
		}

	}

	public interface KhflBmSelectCoallBack {
		public void onSelectItemClick(String BM01, String BM02, String BMDZ99);
	}

	/**
	 * The callback is read only at tap time, so it may be set before or after the dialog is shown.
	 */
	public void setKhflKhSelectCoallBack(KhflBmSelectCoallBack coallBack) {
		mCoallBack = coallBack;
	}

}
