/*
 * Runs a fullscreen dialog that lets the user walk down a region hierarchy one level at a time,
 * with each level fetched from the server into the same list. show() requests the top level with
 * an empty id. Each tap appends the row's name and id to currAreaStr and currAreas. If the row's
 * DQXX04 is "0", that row's children replace the list; otherwise the accumulated path goes to the
 * callback and the dialog closes. The path is built up across taps for the life of the instance.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.fx.bean.OnSaleGoods;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

public class FxAreaDialog {
	/** 标题 */
	private CustomActionBar mTitleBar;
	private PulltorefreshListView mPulltorefreshListView;
	private XListView mListView;
	private List<OnSaleGoods> mOnSaleData;
	private Button mSureBtn;
	private Button mCancelBtn;
	private FxAreaListAdapter mAdapter;
	private Activity mActivity;
	private Dialog dialog;
	private Area currArea;
	private String currAreaStr = "";
	private ArrayList<String> currAreas;
	private FxAreaDialogCallback mCallback;
	
	/**
	 * onCreate must run before findViewByIds, because every view lookup goes through the dialog it
	 * creates.
	 */
	public FxAreaDialog(Activity activity) {
		mActivity = activity;
		onCreate();
		currAreas = new ArrayList<String>();
		findViewByIds(dialog);
		setListeners();
	}

	/**
	 * Filled by Gson from the response by field name: DQXX01 is the id sent back as the query for
	 * children, DQXX02 the shown name, and DQXX04 decides whether a tap descends or finishes.
	 */
	public class Area {
		public String DQXX01;
		public String DQXX02;
		public String DQXX04;
		public boolean isSelect;
	}

	/**
	 * Gson target for each level's response; only list is read.
	 */
	public class AreaResult {
		public int type;
		public ArrayList<Area> list;
	}

	private void findViewByIds(Dialog localDialog) {
		mTitleBar = (CustomActionBar) localDialog.findViewById(R.id.action_bar);
		mTitleBar.setTitleName("地区选择");
		mTitleBar.setLeftBtnVisable(View.GONE);

		initListView();
	}

	private void initListView() {
		mPulltorefreshListView = (PulltorefreshListView) dialog
				.findViewById(R.id.fx_area_lv);
		mListView = mPulltorefreshListView.getListView();
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		mAdapter = new FxAreaListAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions here are one ahead of adapter indices, so position 1 maps to
				// adapter item 0.
				currArea = ((Area) mAdapter.getItem(position - 1));
				mAdapter.setSelectItem(position - 1);
				// Names are joined with no separator, so picking "A" then "B" yields "AB".
				currAreaStr += currArea.DQXX02;
				currAreas.add(currArea.DQXX01);
				// For example, tapping a row with DQXX04 "0" and DQXX01 "12" requests the children
				// of "12"; any other DQXX04 value ends the selection.
				if ("0".equals(currArea.DQXX04)) {
					loadData(currArea.DQXX01);
				} else {
					// The callback is optional; without one the dialog just closes.
					if(mCallback != null && currArea != null){
						mCallback.onOkbtn(currAreaStr, currAreas);
					}
					dialog.dismiss();
				}
			}
		});
	}

	protected void onCreate() {
		dialog = new Dialog(mActivity, R.style.fullscreen_dialog);
		dialog.setContentView(R.layout.fx_area_view);
	}

	private void setListeners() {
	}

	public void show() {
		// An empty id asks for the top level.
		loadData("");
		dialog.show();
	}

	private void loadData(String dqxx01) {
		CustomResponseHandler listener = new CustomResponseHandler(mActivity,
				false) {
			public void onStart() {
				super.onStart();
			}

			@Deprecated
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Gson gson = new Gson();
				AreaResult result = gson.fromJson(content, AreaResult.class);
				// Clearing first means a null or empty list leaves the view empty, since addItems
				// ignores it.
				mAdapter.delAllItem();
				mAdapter.addItems(result.list);
			}

			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
			}

			public void onFinish() {
				super.onFinish();
			}
		};

		// The request is asynchronous; rows appear only when onSuccess runs.
		HttpClient.queryDistributionDqxxList(listener, dqxx01);

	}

	private class FxAreaListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Area> mDataList;

		public FxAreaListAdapter(Context context) {
			mContext = context;
			mDataList = new ArrayList<Area>();
		}

		public int getCount() {
			return this.mDataList.size();
		}

		public Object getItem(int arg0) {
			return mDataList.get(arg0);
		}

		public long getItemId(int arg0) {
			// Every id is 0; the click handler uses the position, not the id.
			return 0;
		}

		public void delAllItem() {
			mDataList.clear();
			notifyDataSetChanged();
		}

		public void addItems(List<Area> list) {
			if (list != null && list.size() > 0) {
				mDataList.addAll(list);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Keeps a single selected row; position must be a valid index into mDataList.
		 */
		public void setSelectItem(int position){
			for (Area item : mDataList) {
				item.isSelect = false;
			}
			mDataList.get(position).isSelect = true;
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Area order = mDataList.get(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater.from(mContext).inflate(
						R.layout.simple_listview_item, parent, false);
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.simple_listview_item, null);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				viewHolder.radioBtn = (RadioButton) convertView
						.findViewById(R.id.radioBtn);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (FxAreaListAdapter.ViewHolder) convertView
						.getTag();
			}
			// Set on every bind, because recycled rows still carry the previous row's checked
			// state.
			viewHolder.radioBtn.setChecked(order.isSelect);
			viewHolder.textView.setText(order.DQXX02);
			return convertView;
		}

		private class ViewHolder {
			public RadioButton radioBtn;
			public TextView textView;
		}
	}
	
	public interface FxAreaDialogCallback{
		/**
		 * areaIds holds the tapped ids in tap order, with the finishing row's id last.
		 */
		public void onOkbtn(String areaStr, ArrayList<String> areaIds);
	}
	
	public void setFxAreaDialogCallback(FxAreaDialogCallback callback){
		mCallback = callback;
	}

}
