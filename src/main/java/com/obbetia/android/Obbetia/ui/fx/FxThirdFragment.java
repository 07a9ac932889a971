/*
 * Fragment for the third ordering step. It loads the goods list, available balance and warehouse
 * for the bill stored in the application context under "FxBillData", and checks the user's entries
 * before saving them back. loadData and queryChangCkSpList build the same request parameters from
 * that bill, but only loadData records the branch and goods type, and only its response sets the
 * warehouse. getDataAndRefreshList parses either response with Gson, fills the goods manager view
 * and the balance label, and keeps the balance as the label's tag for saveData to parse.
 * refreshData compares the bill against cached values to choose between a full reload and a
 * warehouse-only query.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerMdBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxQuerySynXResult;
import com.obbetia.android.Obbetia.ui.fx.bean.GoodsInfoBean;
import com.obbetia.android.Obbetia.ui.fx.bean.StoreHouseBean;
import com.obbetia.android.Obbetia.ui.khjxc.Good;

import java.util.List;

public class FxThirdFragment extends Fragment {

	private TextView mBalanceNum;

	private TextView mStoreHoseName;

	private FxGoodsManagerView goodsTypeManger;

	private FxSearchStoreHouseDialog mCkSelectDialog;
	
	/**
	 * Bill type, branch code, goods type, store id and customer id cached from earlier loads.
	 * refreshData compares them with the current bill, and any mismatch forces loadData.
	 */
	private int bullType = -1;
	private String bscbm ="-1";
	private String spfl ="-1";
	private String mMdId="-1";
	private String mCustomInfoid ="-1";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fx_third_step_frame, null);

	}

	@Override
	public void onStart() {

		super.onStart();

		// mBalanceNum doubles as an initialized flag, so the lookups, listeners and first load run
		// once even though onStart repeats each time the fragment starts again.
		if (mBalanceNum == null) {

			findViewByIds();
			initFragmentState();
			setListeners();
			loadData();
		}

	}

	private void findViewByIds() {

		// Views are looked up in the activity, not in the fragment's own inflated view, so these
		// ids must be reachable from the activity by onStart.
		mBalanceNum = (TextView) getActivity().findViewById(R.id.balanceNum);
		// The tag starts at "0", so saveData called before any successful response fails the
		// balance check instead of parsing null.
		mBalanceNum.setTag("0");

		mStoreHoseName = (TextView) getActivity().findViewById(R.id.storehouseName);
		goodsTypeManger = (FxGoodsManagerView) getActivity().findViewById(R.id.fx_order_goods_list_container);
	}

	private void setListeners() {

		mStoreHoseName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCkSelectDialog == null) {

					// The dialog is created once and reused, while its callback is set again on
					// every click.
					mCkSelectDialog = new FxSearchStoreHouseDialog(FxThirdFragment.this.getActivity());
				}

				mCkSelectDialog.setFxSearchStoreHouseDialogCoallBack(new FxSearchStoreHouseDialog.FxSearchStoreHouseDialogCoallBack() {

					@Override
					public void onSelectItemClick() {

						// 对话框选择切换仓库后，返回页面自动刷新商品列表以及库存数量显示
						refreshStoreName();
						queryChangCkSpList();
					}
				});

				mCkSelectDialog.show();
			}
		});

	}

	/**
	 * Sets the cached store id that refreshData compares with the BM02 of the bill's customer
	 * store info.
	 */
	public void setMdId(String id){
		mMdId = id;
	}
	private void initFragmentState() {

		mBalanceNum.getPaint().setFakeBoldText(true);
		mStoreHoseName.getPaint().setFakeBoldText(true);
	}

	
	public void refreshData() {

		// The bill and its customer info are dereferenced without checks, so "FxBillData" must
		// already be set when this runs.
		FxBillBean tmpBean = (FxBillBean) AppContext.getInstance().getAttribute("FxBillData", null);
		int type = tmpBean.getBillType();
		String mdId = tmpBean.getCustomMdInfo() == null ? "-1":  tmpBean.getCustomMdInfo().getBM02();
		String customInfoid = tmpBean.getCustomInfo().getWLDW01();
		// A change in any one of bill type, branch, goods type, store or customer forces a full
		// reload. For example, switching to a customer with a different WLDW01 goes to loadData
		// even when a warehouse is set. With nothing changed, a chosen warehouse needs only the
		// warehouse-specific query.
		if (type != bullType || !bscbm.equals(tmpBean.bm01)|| !spfl.equals(tmpBean.getGoodsType())  || !mMdId.equals(mdId) || !mCustomInfoid.equals(customInfoid)  ) {
			loadData();
		} else {
			if (tmpBean != null && tmpBean.getStoreHouse() != null) {
				queryChangCkSpList();
			} else {
				loadData();
			}
		}
		// The cache is updated after the request starts. bscbm is not set here because loadData
		// records it.
		bullType = type;
		mMdId = mdId;
		spfl =tmpBean.getGoodsType();
		mCustomInfoid = customInfoid;
		
	}
	
	private void loadData() {

		AsyncHttpResponseHandler QUERY_STORE_HANDLER = new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(FxThirdFragment.this.getActivity(), "正在加载");
			}
			
			
			@SuppressWarnings("deprecation")
			@Override
			@Deprecated
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				if(statusCode == 200){
					getDataAndRefreshList(response,0);
				} else {
					UIHelper.showTips(FxThirdFragment.this.getActivity(), R.drawable.tips_error, "获取数据失败！");
				}
			}
			
			@SuppressWarnings("deprecation")
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
				UIHelper.showTips(FxThirdFragment.this.getActivity(), R.drawable.tips_error, "获取数据失败！");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			}
			
		};
		AppContext app = (AppContext)getActivity().getApplication();
		FxBillBean tmpBean = (FxBillBean) app.getAttribute("FxBillData", null);
		String spxx01s = getGoodsSpxx01Str(tmpBean);
		// An empty warehouse code is sent while none is chosen; the full-load response then
		// supplies one, which getDataAndRefreshList stores when called with type 0.
		String skbm = "";
		if(tmpBean.getStoreHouse() != null) {
			skbm = tmpBean.getStoreHouse().CK01;
		}
		// Only loadData writes these two fields, so refreshData's change check compares against
		// the last full load.
		bscbm = tmpBean.bm01;
		spfl =tmpBean.getGoodsType();
		String khbm = tmpBean.getCustomInfo().getWLDW01();
		FxCustomerMdBean tmpMd = tmpBean.getCustomMdInfo();
		String mdbh = "";
		if(tmpMd != null) {
			mdbh = tmpMd.getBM01_CPSI();
		}
		int djtype = tmpBean.getBillType();
		String ryxx01 = app.czy.RYXX01;
		HttpClient.querySynXszldSpKyxy(QUERY_STORE_HANDLER,spxx01s,skbm,bscbm,spfl,khbm,mdbh,djtype,ryxx01);
		
	}

	private void getDataAndRefreshList(String response,int type) {
		// The response may arrive after the fragment is detached, and without an activity neither
		// the views nor the application context can be reached.
		if (getActivity() == null) {
			return;
		}
		Gson gson = new Gson();
		FxQuerySynXResult resultGson = gson.fromJson(response, FxQuerySynXResult.class);

		// Result type 1 is success. Type 0 shows the server message and resets the balance to
		// zero, and any other type shows a generic error.
		if (resultGson.type == 1) {
			
			refreshListData(resultGson.spxx, resultGson.kyye);
			if (resultGson.kyye != null) {
				FxBillBean tmpBean = (FxBillBean) ((AppContext) getActivity().getApplicationContext()).getAttribute("FxBillData", null);
				int billType = tmpBean.getBillType();
				// Bill type 0 labels the value as available balance and every other type labels it
				// as a unit count; saveData uses the same split for its warning.
				if(billType==0){
					mBalanceNum.setText("可用余额: " + resultGson.kyye);	
				} else {
					mBalanceNum.setText("台数: " + resultGson.kyye);	
					
				}
				// The raw kyye string is kept as the tag so saveData can parse it as a number.
				mBalanceNum.setTag(resultGson.kyye );
				if (goodsTypeManger != null) {

					goodsTypeManger.setkyye(resultGson.kyye);
				}
			}
			

			
			AppContext app = (AppContext) getActivity().getApplication();
			FxBillBean tmpBean = (FxBillBean) app.getAttribute("FxBillData", null);
			
			// Only a full load (type 0) takes the warehouse from the response; a warehouse-change
			// query (type 1) keeps the one the user picked.
			if(type == 0){
				mStoreHoseName.setText(resultGson.CK02);
				StoreHouseBean obj = new StoreHouseBean();
				obj.CK01 = resultGson.CK01;
				obj.CK02 = resultGson.CK02;
				obj.NUM = 0;
				tmpBean.setStoreHouse(obj);		
			}
			app.setAttribute("FxBillData", tmpBean);
		} else if(resultGson.type == 0){

			
			UIHelper.showTipDialog(resultGson.msg, getActivity());
			FxBillBean tmpBean = (FxBillBean) ((AppContext) getActivity().getApplicationContext()).getAttribute("FxBillData", null);
			int billType = tmpBean.getBillType();
			if(billType==0){
				mBalanceNum.setText("可用余额: " + 0);	
			} else {
				mBalanceNum.setText("台数: " + 0);	
				
			}
			mBalanceNum.setTag("0" );
			if (goodsTypeManger != null) {

				goodsTypeManger.setkyye(resultGson.kyye);
			}
		} else {
			UIHelper.showTips(getActivity(), R.drawable.tips_error, "获取数据失败！");
		}
	}
	
	protected void queryChangCkSpList() {
		AsyncHttpResponseHandler QUERY_STORE_HANDLER = new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(FxThirdFragment.this.getActivity(), "正在加载");
			}
			

			@SuppressWarnings("deprecation")
			@Override
			@Deprecated
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				if(statusCode == 200){
					getDataAndRefreshList(response,1);
				} else {
					UIHelper.showTips(FxThirdFragment.this.getActivity(), R.drawable.tips_error, "获取数据失败！");
				}
			}
			
			@SuppressWarnings("deprecation")
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
				UIHelper.showTips(FxThirdFragment.this.getActivity(), R.drawable.tips_error, "获取数据失败！");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			}
			
		};
		AppContext app = (AppContext)getActivity().getApplication();
		FxBillBean tmpBean = (FxBillBean) app.getAttribute("FxBillData", null);
		String spxx01s = getGoodsSpxx01Str(tmpBean);
		String skbm = "";
		if(tmpBean.getStoreHouse() != null) {
			skbm = tmpBean.getStoreHouse().CK01;
		}
		// These locals shadow the cached fields, so this query leaves refreshData's change check
		// untouched.
		String bscbm = tmpBean.bm01;
		String spfl =tmpBean.getGoodsType();
		String khbm = tmpBean.getCustomInfo().getWLDW01();
		FxCustomerMdBean tmpMd = tmpBean.getCustomMdInfo();
		String mdbh = "";
		if(tmpMd != null) {
			mdbh = tmpMd.getBM01_CPSI();
		} 
		int djtype = tmpBean.getBillType();
		String ryxx01 = app.czy.RYXX01;
		HttpClient.queryChangCkSpList(QUERY_STORE_HANDLER,spxx01s,skbm,bscbm,spfl,khbm,mdbh,djtype,ryxx01);
		
	}

	private void refreshListData(List<GoodsInfoBean> spxx, String kyye) {

		// A null or empty goods list leaves the previously shown list in place.
		if (spxx == null || spxx.size() <= 0) {

			return;
		}

		goodsTypeManger.setDataList(spxx , kyye);

	}

	private void refreshStoreName() {

		FxBillBean tmpBean = (FxBillBean) ((AppContext) getActivity().getApplication()).getAttribute("FxBillData", null);
		if(tmpBean != null && tmpBean.getStoreHouse() != null) {
			StoreHouseBean storehouse = tmpBean.getStoreHouse();
			if (storehouse != null) {
				mStoreHoseName.setText(storehouse.CK02);
			}
		}
	}

	/**
	 * Checks run in order: balance above zero, warehouse chosen, at least one good, and a nonzero
	 * total quantity. The first failing check shows a warning and returns false. On success the
	 * goods list is written into the bill and the bill is stored back.
	 */
	public boolean saveData() {

		List<GoodsInfoBean> goodsInfoList = goodsTypeManger.getGoodsInfoList();

		AppContext app = (AppContext) getActivity().getApplication();
		FxBillBean tmpBean = (FxBillBean) app.getAttribute("FxBillData", null);
		String balance = (String) mBalanceNum.getTag();
		// The tag must parse as a number, since Double.parseDouble throws NumberFormatException on
		// anything else.
		if (Double.parseDouble(balance) <= 0) {
			if(tmpBean.getBillType()==0){
				UIHelper.showTips(getActivity(), R.drawable.tips_warning, "可用余额为0！");	
			} else {
				UIHelper.showTips(getActivity(), R.drawable.tips_warning, "可用台数为0！");	
			}
			
			return false;
		} else if (tmpBean.getStoreHouse() == null) {

			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择仓库！");
			return false;
		} else {

			if (goodsInfoList == null || goodsInfoList.size() == 0) {
				
				UIHelper.showTips(getActivity(), R.drawable.tips_warning, "无商品！");
				return false;
			} else {

				int allSrs = 0;
				for (GoodsInfoBean bean : goodsInfoList) {

					// Each srs must be an integer string, or Integer.valueOf throws
					// NumberFormatException. For example, quantities 0, 2 and 0 add up to 2 and
					// pass.
					int srs = Integer.valueOf(bean.srs);
					allSrs += srs;
				}

				if (allSrs == 0) {

					UIHelper.showTips(getActivity(), R.drawable.tips_warning, "商品数量为0！");
					return false;
				}

				tmpBean.goodsList = goodsInfoList;
				app.setAttribute("FxBillData", tmpBean);
				return true;
			}
		}
	}

	/**
	 * Each id is prepended, so goods come out in reverse order. For goods A then B the string
	 * grows "A," then "B,A,", and the final cut gives "B,A". A missing or empty goods list yields
	 * "".
	 */
	private String getGoodsSpxx01Str(FxBillBean tmpBean){
		String result = "";
		if(tmpBean != null){
			List<Good> goodsList = tmpBean.getGoodList();
			if(goodsList != null && goodsList.size() > 0){
				for(Good bean : goodsList){
					result = bean.SPXX01 + "," + result;
				}
				// drop the trailing comma
				result = result.substring(0,result.length()-1);
			}
		}
		return result;
	}
	
	
}
