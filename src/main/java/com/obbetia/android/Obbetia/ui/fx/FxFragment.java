/*
 * Drives the four-step distribution billing wizard: it shows one step fragment at a time in the
 * fx_content container and rebuilds the host activity's title bar for each step. mFragmentIndex
 * holds the current zero-based step and is reapplied on every start and resume. Forward buttons
 * move on only when the current step's saveData returns true, and back buttons move one step down.
 * The steps share the bill through the AppContext attributes FxBillData and selectCustomerAddress,
 * which the submit button on step four turns into request parameters for
 * HttpClient.submitBillData. A response of type 1 or 2 clears that shared state and restarts at
 * step one; any other type returns to step three.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerAddressBean;
import com.obbetia.android.Obbetia.ui.fx.bean.GoodsInfoBean;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分销开单
 */
public class FxFragment extends Fragment{

	/**
	 * Zero-based step from 0 to 3. Each step's listeners set it before switching, and onStart and
	 * onResume reapply it, so the wizard reopens on the step it was left on.
	 */
	private int mFragmentIndex = 0;
	/**
	 * The fragment currently shown in fx_content; switchFragment compares against it to skip
	 * needless transactions and hides it when another step is shown.
	 */
	private Fragment currFragment;
	/**
	 * The four step fragments are created on first use by their getters and kept until resetAllFx
	 * clears them.
	 */
	private FxFirstStepFragment mFirstStepFragment; //步骤一
	private FxSecondFragment mSecondFragment;   //步骤二
	private FxThirdFragment mThirdthFragment;  //步骤三
	private FxFourthFragment mFourthFragment;  //步骤四
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fx_fragment, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		switchFrament(mFragmentIndex);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplying the step on resume rebuilds the title bar listeners; for steps three and
		// four, the getter also refreshes the reused fragment's data.
		switchFrament(mFragmentIndex);
	}
	
	/**
	 * Sets the title "n/4", the right button text, the listeners and the content fragment, and
	 * records the step in mFragmentIndex. Step 0 gets no left listener, and unknown indexes do nothing.
	 */
	public void switchFrament(int index) {
		mFragmentIndex = index;
		View.OnClickListener rightListener = null; //右上角按钮监听器
		View.OnClickListener leftListener = null; //左上角按钮监听器
		switch (index) {
		case 0:
			/** 设置标题栏 */
			rightListener = getFirstRightListener();
			resetActionBar("1/4", "下一步", rightListener, null);
			
			/** 切换Frament */
			switchFragment(getFirstFragment());
			break;
		case 1:	
			/** 设置标题栏 */
			rightListener = getSecondRightListener();
			leftListener = getSecondLeftListener();
			resetActionBar("2/4", "下一步", rightListener, leftListener);
			
			/** 切换Frament */
			switchFragment(getSecondFragment());
			break;
		case 2:
			/** 设置标题栏 */
			rightListener = getThirdRightListener();
			leftListener = getThirdLeftListener();
			resetActionBar("3/4", "下一步", rightListener, leftListener);
			
			/** 切换Frament */
			switchFragment(getThirdFragment());
			break;
		case 3:
			/** 设置标题栏 */
			rightListener = getFourthRightListener();
			leftListener = getFourthLeftListener();
			// Only the last step labels the right button 提交, and its listener submits the bill
			// rather than advancing.
			resetActionBar("4/4", "提交", rightListener, leftListener);
			
			/** 切换Frament */
			switchFragment(getFourthFragment());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 第四步左上角按钮监听器
	 * 
	 * @return
	 */
	private View.OnClickListener getFourthLeftListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back from step four passes -2 to step three's setMdId before step three is
				// shown again, the same call showDialog makes after a rejected submission.
				mFragmentIndex = 2;			
				if(mThirdthFragment != null) {
					mThirdthFragment.setMdId("-2");
				}
				switchFrament(mFragmentIndex);
			}
		};
		
		return listener;
	}
	
	/**
	 * 第四步右上角“提交”按钮监听器
	 * 
	 * @return
	 */
	private View.OnClickListener getFourthRightListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitBillData();
			}
		};
		
		return listener;
	}
	
	/**
	 * 第三步左上角按钮监听器
	 * 
	 * @return
	 */
	private View.OnClickListener getThirdLeftListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragmentIndex = 1;
				switchFrament(mFragmentIndex);
			}
		};
		
		return listener;
	}

	/**
	 * 第三步右上角“下一步”按钮监听器
	 * 
	 * @return
	 */
	private View.OnClickListener getThirdRightListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a false result the index is left unchanged and the wizard stays on step
				// three; the step one and step two listeners follow the same rule.
				if(mThirdthFragment.saveData()) {
					mFragmentIndex = 3;
					switchFrament(mFragmentIndex);
				}
			}
		};
		
		return listener;
	}

	/**
	 * 第二步左上角按钮监听器
	 * 
	 * @return
	 */
	private View.OnClickListener getSecondLeftListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragmentIndex = 0;
				switchFrament(mFragmentIndex);
			}
		};
		
		return listener;
	}
	
	/**
	 * 第二步右上角“下一步”按钮监听器
	 * 
	 * @return
	 */
	private View.OnClickListener getSecondRightListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSecondFragment.saveData()) {
					mFragmentIndex = 2;
					switchFrament(mFragmentIndex);
				}
			}
		};
		
		return listener;
	}

	/**
	 * 获取第一步右上角“下一步”按钮监听器
	 * 
	 * @return
	 */
	private View.OnClickListener getFirstRightListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mFirstStepFragment.saveData()) {
					mFragmentIndex = 1;
					switchFrament(mFragmentIndex);
				}
			}
		};
		
		return listener;
	}
	
	/**
	 * 重置Tab头部
	 * 
	 * @param titleName 主标题
	 * @param rightTxt 右侧按钮标题
	 * @param rightListener 右侧按钮监听器
	 * @param leftListener 左侧按钮监听器
	 */
	public void resetActionBar(String titleName, String rightTxt,
			View.OnClickListener rightListener,
			View.OnClickListener leftListener) {
		
		// The cast requires the host activity to be ModuleMainActivity.
		CustomActionBar titleBar = ((ModuleMainActivity)getActivity()).getmTitleBar();  //获取标题栏

		titleBar.setInitListener(true);
		titleBar.setTitleName("分销开单" + titleName);
		titleBar.setRightBtn(rightTxt);
		// When there is no left listener, only setInitListener(true) is called again, and this
		// method sets no left click listener.
		if(leftListener != null) {
			titleBar.setLeftBtnOnClickListener(leftListener);
		}else {
			titleBar.setInitListener(true);
		}
		// The right listener is replaced on every call, so each switch installs the current step's
		// action.
		titleBar.setOnClickLinstener(rightListener);
	}
	
	/** 获取第一个frament */
	private Fragment getFirstFragment() {
		if(mFirstStepFragment == null) {
			mFirstStepFragment = new FxFirstStepFragment();
		}
		return mFirstStepFragment;
	}
	
	/** 获取第二个Frament */
	private Fragment getSecondFragment() {
		if(mSecondFragment == null) {
			mSecondFragment = new FxSecondFragment();
		}
		return mSecondFragment;
	}
	
	/** 获取第三个frament */
	private Fragment getThirdFragment() {
		// A reused third step is refreshed through refreshData on every switch to it, including
		// the repeat switch from onResume.
		if(mThirdthFragment == null) {
			mThirdthFragment = new FxThirdFragment();
		}else {
			mThirdthFragment.refreshData();
		}
		return mThirdthFragment;
	}
	
	/** 获取第四个frament */
	private Fragment getFourthFragment() {
		// Step four receives this wizard so its edit buttons can jump back. A reused instance
		// reruns initData here, while a new instance runs it from its own onStart.
		if(mFourthFragment == null) {
			mFourthFragment = new FxFourthFragment(this);
		}else {
			mFourthFragment.initData();
		}
		return mFourthFragment;
	}
	
	
	/**
	 * Fragment切换
	 * @param to
	 */
	private void switchFragment(Fragment to) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// Switching to the fragment already shown commits no transaction, though currFragment is
		// still reassigned.
		if(currFragment != to) {
			 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			 // A fragment not yet added is added to fx_content, hiding the current one if there is
			 // one; an already added fragment is shown again and its onResume is called directly.
			 if(!to.isAdded()) {
				 if (currFragment == null) {
					 fragmentTransaction.add(R.id.fx_content, to).commit();
				} else {
				     fragmentTransaction.hide(currFragment).add(R.id.fx_content, to).commit();
				}			 
			 }else {
				 fragmentTransaction.hide(currFragment).show(to).commit();
				 to.onResume();
			 }
		}
		currFragment = to;
	}
	
	//删除所有的分销Fragment
	private void resetAllFx() {
		// Removes each step fragment in its own transaction and drops the references so the
		// getters create fresh instances, then reopens step one.
		ArrayList<Fragment> list =new ArrayList<Fragment>();
		list.add(mFirstStepFragment);
		list.add(mSecondFragment);
		list.add(mThirdthFragment);
		list.add(mFourthFragment);
		for(int i = 0;i<list.size();i++){
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(list.get(i)).commit();
		}
		mFirstStepFragment=null;
		mSecondFragment=null;
		mThirdthFragment=null;
		mFourthFragment=null;
		
		switchFrament(0);
	}
	
	private void submitBillData() {
		// The loading dialog opens in onStart and closes in onFinish. Only a 200 response is
		// parsed; any other status, or any failure, shows the same error tip.
		AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(getActivity(), "正在提交数据");
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if(statusCode == 200) {//服务器数据正常返回
					getDataAndRefreshList(statusCode, content);
				}else {
					UIHelper.showTips(getActivity(),
							R.drawable.tips_error, "提交数据失败！");
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				UIHelper.showTips(getActivity(), R.drawable.tips_error,
						"提交数据失败！");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			}
		};
		HashMap<String,String> params=new HashMap<String,String>();
		
		AppContext app = (AppContext)getActivity().getApplication();
		//获取订单头信息
		FxBillBean billBean = (FxBillBean) app.getAttribute("FxBillData", null);
		//地址
		// A self-pickup order may have no address; its region fields are then left out.
		FxCustomerAddressBean bean = (FxCustomerAddressBean)app.getAttribute("selectCustomerAddress", new FxCustomerAddressBean());
		
		
		// Operator fields come from AppContext's czy and user objects, and the bill type and
		// receive mode are sent as decimal strings.
		params.put("ryxx01", app.czy.RYXX01);
		params.put("ryxx02", app.user.RYXX02);
		params.put("bscbm", billBean.bm01);
		params.put("djnode", billBean.getRemarks());
		params.put("djtype",billBean.getBillType()+"");
		params.put("shfs", billBean.getReceiveMode()+"");
		// A null order id is sent as "0".
		String khdhd = billBean.getOrderId();
		if(khdhd==null) {
			khdhd = "0";
		}
		params.put("khdhd", khdhd);
		params.put("provice01", bean.getProvince());
		params.put("city01", bean.getCity());
		params.put("area01", bean.getArea());
		// A null street is sent as an empty county value.
		if(bean.getStreet()==null){
			params.put("county01", "");
		}else{
			params.put("county01", bean.getStreet());
		}
		// The address and the street info are joined here with no separator, unlike the newline
		// that step four shows between them.
		params.put("address", billBean.getAddress()+billBean.getStreetInfo());
		
		params.put("match", billBean.searchkey);
		params.put("khbm", billBean.getCustomInfo().getWLDW01());
		//门店
		if(billBean.getCustomMdInfo()==null){
			
			// Without store info, the store number is sent empty.
			params.put("mdbh","");
		}else{

			params.put("mdbh",billBean.getCustomMdInfo().getBM01_CPSI());
		}
		
		//货品分类
		params.put("spfl", billBean.getGoodsType());
		params.put("ckbm", billBean.getStoreHouse().CK01);
		
		
		//商品信息
		String spxx="";
		List<GoodsInfoBean> goodsList = billBean.goodsList;
		StringBuffer bf = new StringBuffer();
		for(GoodsInfoBean good:goodsList) {
			if(!good.isTj || good.srs.equals("0")) {
				continue;
			}
			bf.append(good.spbm);	//商品编码
			bf.append("ǔυ" );
			if(good.isTjsp) {	
				//特价
				bf.append(good.tjjg);//特价价格	
			}else {
				bf.append(good.spjg);//商品价格
			}
			bf.append("ǔυ" );
			bf.append(good.srs);  //输入数量
			bf.append("ǔυ" );
			bf.append(good.spjg);//商品价格
			if(good.isTjsp) {
				bf.append("ǔυ" );
				bf.append(good.tjdh);//特价单号
			}
			bf.append("яǔυゆ");
			
		}
		// The trailing terminator is cut off. E.g. regular item A at 10 with quantity 2, then
		// special item B at tjjg 8, spjg 9, quantity 1 and tjdh T, gives A,10,2,10 and B,8,1,9,T,
		// with the separator between fields and the terminator only between the two records. When
		// no item is sent, spxx stays empty.
		if(bf.length()>0) {
			spxx = bf.substring(0, bf.length()-"яǔυゆ".length());
		}
		
		params.put("spxx",spxx);
		
		// The RequestParams copy is built only for the debug log line; the request itself is sent
		// with the HashMap.
		RequestParams params2=new RequestParams(params);
		Log.d("zd",URLs.SERVER_URL+"addSynXszldDj.do"+"?"+params2.toString());
		//提交数据到服务器
		HttpClient.submitBillData(listener, params);
	}
	
	
	private void getDataAndRefreshList(int statusCode, String content) {//此处访问有结果
		ResponseBean bean = ResponseBean.resolveMap(content);
		// Types 1 and 2 both open a dialog in mode 1, which resets the wizard on confirm. Any
		// other type opens mode 2 with the message, or with an empty one if msg is missing.
		int type = Integer.valueOf(bean.resultMap.get("type"));	
		if(type==1) {
			//提示成功！
			showDialog(bean.resultMap.get("msg"), 1);
		}
		else if(type==2) {
			showDialog(bean.resultMap.get("msg"), 1);
			
		}else {
			String msg = "";
			if( bean.resultMap.get("msg") != null) {
				msg = bean.resultMap.get("msg");
			}
			showDialog(msg, 2);
		}
	}
	
	
	private void showDialog(String msg,final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// Mode 1 clears both shared attributes and then rebuilds all four steps through
				// resetAllFx; any other mode returns to step three after passing -2 to setMdId.
				if(type==1){
					//重置分销Fragment
					AppContext.getInstance().setAttribute("FxBillData", null);
					AppContext.getInstance().setAttribute("selectCustomerAddress", null);
					resetAllFx();
				}else{
					if(mThirdthFragment != null) {
						mThirdthFragment.setMdId("-2");
					}
					switchFrament(2);

				}
				dialog.dismiss();
			}
		});
		builder.show();
		
	}
	
	
	
}
