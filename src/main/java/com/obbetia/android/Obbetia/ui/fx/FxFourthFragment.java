/*
 * Shows a read-only summary of the distribution bill as the fourth wizard step and lets the user
 * jump back to edit it. On each onStart it looks up the views in the host activity and wires the
 * two edit buttons to the parent FxFragment's switchFrament. initData then copies the FxBillBean
 * shared in AppContext into the labels, the goods table and the footer totals. The parent also
 * calls initData directly when it reuses this fragment, so the view lookup must already have run.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.GoodsInfoBean;

import java.util.List;

@SuppressLint("ValidFragment")
public class FxFourthFragment extends Fragment implements OnGotherListener{

	private TextView mBillTypeTextView; // 单据类型
	private FxFourthGoodsManger goodsManager = null; // 商品列表
	private Button mModifyGoodBtn; //商品修改
	private Button mModifyOrderBtn; //订单修改
	private TextView mCustomerNameTextView; //客户名称TextView
	private TextView mReceiveType; // 收货类型
	private TextView mStorehouse; // 仓库
	private TextView mDeliveryAddress; // 配送地址
	private TextView mGoodsType;//货品类型
	/**
	 * Wizard host; both edit buttons call its switchFrament with a zero-based step index.
	 */
	private FxFragment mParent; //FxFragment类
	private TextView street_tv;  //街道名称

	
	public FxFourthFragment(FxFragment parent){
		mParent = parent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fx_fourth_step_frame, null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The views are looked up, the listeners attached and the data reloaded on every start,
		// not once, so the summary is rebuilt each time the fragment is started.
		findViewbyIds();
		setListeners();
		initData();
	}
	
	private void findViewbyIds() {
		// Ids are resolved through the host activity's view tree rather than this fragment's own
		// root, so they must be unique among the layouts the activity shows.
		mBillTypeTextView = (TextView) getActivity().findViewById(R.id.billType);
		goodsManager = (FxFourthGoodsManger)getActivity().findViewById(R.id.goods_manager);
		mModifyGoodBtn = (Button)getActivity().findViewById(R.id.modefyGoodBtn);
		mModifyOrderBtn = (Button)getActivity().findViewById(R.id.modifyOrderBtn);
		mCustomerNameTextView = (TextView) getActivity().findViewById(R.id.cusname_textview);
		mReceiveType = (TextView)getActivity().findViewById(R.id.receiveType);
		mStorehouse = (TextView)getActivity().findViewById(R.id.fourth_storehouseName_tv);
		mDeliveryAddress = (TextView)getActivity().findViewById(R.id.address);
		street_tv = (TextView) getActivity().findViewById(R.id.street_tv);
		mGoodsType = (TextView)getActivity().findViewById(R.id.goodsType);	
	}
	
	private void setListeners() {
		// Index 2 is the third step, where goods are entered; index 0 is the first step.
		mModifyGoodBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换到步骤三
				mParent.switchFrament(2);
			}
		});
		mModifyOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换到步骤一
				mParent.switchFrament(0);
			}
		});
	}
	
	/**
	 * 数据初始化
	 */
	public void initData() {
		AppContext app = AppContext.getInstance();
		// The bill edited by the earlier steps is read from the application-wide attribute
		// FxBillData, with a new empty FxBillBean passed as the fallback.
		FxBillBean localBillBean = (FxBillBean) app.getAttribute("FxBillData", new FxBillBean());
		// Rebuilding the table also sets each item's isTj flag, which FxFragment.submitBillData
		// later reads to decide which goods to send.
		goodsManager.resetDataList(localBillBean.goodsList);
		
		int billType = localBillBean.getBillType();
		// Type 0 is shown as 销售单 and any other value as 上样单; receive mode 0 likewise shows 配送 and
		// anything else 自提.
		mBillTypeTextView.setText(billType == 0 ? "销售单":"上样单");
		mCustomerNameTextView.setText(localBillBean.getCustomInfo().getWLDW02());
		
		mReceiveType.setText(localBillBean.getReceiveMode() == 0?"配送":"自提");
		// Without a storehouse the label is set to an empty string instead of keeping its previous
		// text.
		String CK02 ="";
		if(localBillBean.getStoreHouse()!=null){
			CK02= localBillBean.getStoreHouse().CK02;
		}
		mStorehouse.setText(CK02);
		String goodsType=localBillBean.getGoodsType();
		
		
		// An empty or null goods type falls back to 彩电; a non-empty code shows 彩电 only for "01"
		// and 白电 for every other code, e.g. "02".
		if(TextUtils.isEmpty(goodsType)){
			mGoodsType.setText("彩电");
			
		}else{
			mGoodsType.setText(goodsType.equals("01")?"彩电":"白电");
		}
		
		// For delivery, the address row shows the address with the street info on a second line.
		// The street row is hidden in both branches, and self-pickup also hides the address row
		// and clears both texts.
		if(localBillBean.getReceiveMode() == 0) { //配送
			getView().findViewById(R.id.fouth_set_address_row).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.fouth_set_street_row).setVisibility(View.GONE);
			mDeliveryAddress.setText(localBillBean.getAddress());
			mDeliveryAddress.append("\n" + localBillBean.getStreetInfo());
		} else {
			getView().findViewById(R.id.fouth_set_address_row).setVisibility(View.GONE);
			getView().findViewById(R.id.fouth_set_street_row).setVisibility(View.GONE);
			mDeliveryAddress.setText("");
			street_tv.setText("");
		}
		
		//显示合计数量和合计金额
		List<GoodsInfoBean> goodList = localBillBean.goodsList;
		// The totals count every item with a nonzero entered quantity, priced at tjjg for
		// special-price items and spjg otherwise; e.g. quantities "2" at spjg "100.5" and "0" at
		// any price give 2 and 201.0.
		int allArs = 0;
		double allP = 0; 
		for (GoodsInfoBean good : goodList) {
			// Quantities and prices are stored as strings and parsed here, so each one must hold a
			// valid number.
			int srs = Integer.valueOf(good.srs);
			if(srs==0) {
				continue;
			}
			double p = 0;
			if(good.isTjsp) {
				p = Double.valueOf(good.tjjg);
			}else {
				p = Double.valueOf(good.spjg);
			}
			allArs += srs;
			allP += srs*p;
		}
		TextView footer_info_num_tv = (TextView)getView().findViewById(R.id.footer_info_num_tv);
		footer_info_num_tv.setText(String.valueOf(allArs));
		TextView footer_info_allprice_tv = (TextView)getView().findViewById(R.id.footer_info_allprice_tv);
		footer_info_allprice_tv.setText(String.valueOf(allP));
	}
	
	/**
	 * Always reports success without doing any work.
	 */
	@Override
	public boolean onSave() {
		return true;
	}
}
