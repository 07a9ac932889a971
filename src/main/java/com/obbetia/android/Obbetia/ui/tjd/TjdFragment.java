/*
 * Runs a four-step special-price bill form inside one container, swapping the step fragments with
 * hide/show transactions and rewiring the host activity's shared title bar for each step. The form
 * state lives in AppContext fields such as tjdList, startTime, endTime, remarks and isCheck, which
 * submitBillData reads to build the request and cleardata wipes. Moving forward from steps 1 and 2
 * happens only when the child's saveData returns true, step 3 defers to the third fragment's
 * check, and step 4 submits. Once the server's reply dialog is confirmed, cleardata and then
 * resetAllFx remove every step fragment and return to step 1. A screen-off broadcast stops the
 * next onResume from re-switching the step.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.solnoro.utis.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.AppManager;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.tjd.bean.GoodPriceBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.wight.CustomActionBar;
import com.obbetia.android.Obbetia.wight.ExitDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 特价单分步填写页（共4步）
 */
public class TjdFragment extends Fragment {

	private TjdFirstStepFragment mFirstStepFragment;
	private TjdSecondFragment mTjdSecondFragment;
	private TjdThridFragment mThirdthFragment;
	private TjdFourthFragment mFourthFragment;
	private Fragment currFragment;
	private static final String TAG = "TjdFragment";
	private AppContext mAppContext;
	/**
	 * Registered in onCreate and unregistered in onDestroyView; only the screen-off action changes
	 * state, so screen-on broadcasts have no effect.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				isScreenOn = false; // 屏幕幕灭
			}

		}
	};
	/**
	 * Turned false by a screen-off broadcast; onResume uses up a false value by setting it back to
	 * true without switching, so coming back from a locked screen leaves the shown step as it is.
	 */
	private boolean isScreenOn = true;
	/**
	 * Current step, 0 to 3; switchFrament writes it and onResume applies it again.
	 */
	public int mFragmentIndex = 0;

	public static TjdFragment mtFragment;

	/**
	 * Creates the shared instance lazily and then keeps returning the same object held in the
	 * static field.
	 */
	public static TjdFragment getInstance() {
		if (mtFragment == null) {
			mtFragment = new TjdFragment();
		}
		return mtFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered on the host activity, so the fragment must already be attached; unregistered
		// again in onDestroyView.
		getActivity().registerReceiver(mReceiver, mFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.tjd_fragment, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: screen off then back on gives isScreenOn false here, so the switch is skipped
		// and the flag is reset for the next resume.
		if (isScreenOn) {
			switchFrament(mFragmentIndex);
		} else {
			isScreenOn = true;
		}

		LogUtil.d("zd", "mFragmentIndex ::" + mFragmentIndex);

	}

	/**
	 * 切换到指定步骤的fragment
	 * @param index
	 *            步骤序号（0~3），记入mFragmentIndex
	 */
	public void switchFrament(int index) {
		// An index outside 0..3 only sets the field; no case matches, so the title bar and content
		// stay unchanged.
		mFragmentIndex = index;
		View.OnClickListener rightListener;
		View.OnClickListener leftListener;

		switch (index) {

		case 0:
			LogUtil.d("zd", "切换到1/4 ");
			rightListener = getFirstRightListener();
			leftListener = getFristLeftListener();
			resetActionBar("1/4", "下一步", rightListener, leftListener, true);
			switchFragment(getFirstFragment());

			break;
		case 1:
			LogUtil.d("zd", "切换到2/4");
			rightListener = getSecondRightListener();
			leftListener = getSecondLeftListener();
			resetActionBar("2/4", "下一步", rightListener, leftListener, true);
			switchFragment(getSecondFragment());

			break;
		case 2:
			LogUtil.d("zd", "切换到3/4");
			rightListener = getThirdRightListener();
			leftListener = getThirdLeftListener();
			resetActionBar("3/4", "下一步", rightListener, leftListener, true);
			switchFragment(getThirdFragment());
			break;
		case 3:
			LogUtil.d("zd", "切换到4/4");
			rightListener = getFourthRightListener();
			leftListener = getFourthLeftListener();
			// Last step: the right button becomes submit, and with isLeftShow false the left side
			// shows the text view instead of the button.
			resetActionBar("4/4", "提交", rightListener, leftListener, false);
			switchFragment(getFourthFragment());
			break;
		}

	}

	private View.OnClickListener getFourthLeftListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showDialogBack does nothing when tjdList is null or empty, so in that case this
				// click has no effect.
				showDialogBack();
			}
		};
		return listener;
	}

	private View.OnClickListener getFourthRightListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitBillData();
			}
		};
		return listener;
	}

	public View.OnClickListener getThirdLeftListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFragmentIndex = 1;
				switchFrament(mFragmentIndex);
			}
		};
		return listener;
	}

	private View.OnClickListener getThirdRightListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first; the third fragment's check then decides what happens,
				// and the load dialog opens only if its isWhileFlag is set after the check.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mThirdthFragment.comintTjdCheck();
				if (mThirdthFragment.isWhileFlag) {
					UIHelper.showLoadDialog(getActivity(), "正在加载..");
				}
			}
		};
		return listener;
	}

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

	private View.OnClickListener getFristLeftListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Outside add mode, back closes the activity with a right-slide animation; when
				// isaddTjd is true, it jumps to step 4 instead.
				if (!mAppContext.isaddTjd) {
					AppManager.getAppManager().finishActivity(getActivity());
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);

				} else {
					mFragmentIndex = 3;
					switchFrament(mFragmentIndex);
				}
			}
		};
		return listener;
	}

	private View.OnClickListener getSecondRightListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A false return from saveData keeps the user on step 2.
				if (mTjdSecondFragment.saveData()) {
					mFragmentIndex = 2;
					switchFrament(mFragmentIndex);
				}
			}
		};
		return listener;
	}

	private View.OnClickListener getFirstRightListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZdTjdFragment zdTjdFragment;
				// The first step hosts a ZdTjdFragment, and its saveData decides whether step 2
				// may open.
				zdTjdFragment = (ZdTjdFragment) mFirstStepFragment
						.getZdTjdFragment();
				boolean isCanDown = zdTjdFragment.saveData();
				if (isCanDown) {
					mFragmentIndex = 1;
					switchFrament(mFragmentIndex);
				}
			}
		};
		return listener;
	}

	// /////////////////当添加客户加单时单独处理

	public void resetFisterRightNext() {

		// Passes a null left listener, so resetActionBar ends by calling setInitListener(false).
		resetActionBar("1/4", "", getFirstRightListener(), null, true);
	}

	public void resetShowFisterRightNext() {
		LogUtil.d("zd", "resetShowFisterRightNext...");
		resetActionBar("1/4", "下一步", getFirstRightListener(),
				getFristLeftListener(), true);
	}

	/**
	 * 设置左右点击事件
	 * @param titleName
	 * @param rightTxt
	 * @param rightListener
	 * @param leftListener
	 * @param isLeftShow
	 */
	public void resetActionBar(String titleName, String rightTxt,
			View.OnClickListener rightListener, View.OnClickListener leftListener,
			boolean isLeftShow) {
		// The cast needs a ModuleMainActivity host; any other activity throws ClassCastException.
		CustomActionBar titleBar = ((ModuleMainActivity) getActivity())
				.getmTitleBar();
		// Starts with setInitListener(true); it is switched to false only when no left listener is
		// given, on either the button or the text branch.
		titleBar.setInitListener(true);
		titleBar.setTitleName("特价单" + titleName);
		titleBar.setRightBtn(rightTxt);
		titleBar.setOnClickLinstener(rightListener);
		if (isLeftShow) {
			titleBar.setLeftBtnVisable(View.VISIBLE);
			titleBar.setLeftTextVisable(View.GONE);
			if (leftListener != null) {
				titleBar.setLeftBtnOnClickListener(leftListener);
			} else {
				titleBar.setInitListener(false);
			}
		} else {
			titleBar.setLeftBtnVisable(View.GONE);
			titleBar.setLeftTextVisable(View.VISIBLE);
			if (leftListener != null) {
				titleBar.setLeftTextOnClickListener(leftListener);
			} else {
				titleBar.setInitListener(false);
			}

		}
	}

	private Fragment getFirstFragment() {
		// Created lazily; on later visits the nested ZdTjdFragment is refreshed through updateView
		// so step 1 shows the current data.
		if (mFirstStepFragment == null) {
			mFirstStepFragment = new TjdFirstStepFragment(this);
		} else {
			ZdTjdFragment zdTjdFragment = (ZdTjdFragment) mFirstStepFragment
					.getZdTjdFragment();
			zdTjdFragment.updateView();
		}
		return mFirstStepFragment;
	}

	private Fragment getSecondFragment() {
		if (mTjdSecondFragment == null) {

			mTjdSecondFragment = new TjdSecondFragment(this);
		}

		return mTjdSecondFragment;
	}

	private Fragment getThirdFragment() {
		if (mThirdthFragment == null) {
			mThirdthFragment = new TjdThridFragment(this);
		}
		return mThirdthFragment;

	}

	private Fragment getFourthFragment() {
		if (mFourthFragment == null) {
			mFourthFragment = new TjdFourthFragment(this);
		}
		return mFourthFragment;
	}

	/**
	 * Returns null when tjdList is null or empty; otherwise index must be inside the list, because
	 * ArrayList.get throws IndexOutOfBoundsException.
	 */
	public TJDBillBean getBean(int index) {
		ArrayList<TJDBillBean> mlist = mAppContext.tjdList;
		TJDBillBean tjdBillBean = null;
		if (mlist != null && mlist.size() > 0) {
			tjdBillBean = mlist.get(index);
		}
		return tjdBillBean;
	}

	/**
	 * 设置fragment更新Action
	 * @param to
	 */
	private void switchFragment(Fragment to) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		// Switching to the fragment already shown runs no transaction.
		if (currFragment != to) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				// The first switch has nothing to hide, so the fragment is only added.
				if (currFragment == null) {
					fragmentTransaction.add(R.id.tjd_content, to).commit();
				} else {
					fragmentTransaction.hide(currFragment)
							.add(R.id.tjd_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
				}
			} else {
				// Hide/show does not run the fragment's resume lifecycle again, so onResume is
				// called directly to let the step refresh.
				fragmentTransaction.hide(currFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
				to.onResume();
			}

		}
		// Recorded even when no transaction ran, keeping it equal to the fragment last requested.
		currFragment = to;
	}

	/**
	 * 重置所有
	 */
	public void resetAllFx() {
		Log.d("zd", "充值特价单--------");
		// Starts the reset at step 0 and clears the selected index in AppContext before the
		// fragments are removed.
		mFragmentIndex = 0;
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(mFirstStepFragment);
		list.add(mTjdSecondFragment);
		list.add(mThirdthFragment);
		list.add(mFourthFragment);
		mAppContext.tjdIndex = null;
		// Each existing step fragment is removed in its own transaction. The fields are then
		// nulled so the next switch builds fresh steps. The pager's pages stay in the activity and
		// are not destroyed, so the customer they selected is dropped here.
		for (int i = 0; i < list.size(); i++) {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			if (list.get(i) != null) {
				fragmentTransaction.remove(list.get(i)).commit();
			}
		}

		// With the fields null, each getXFragment builds a new instance on its next call.
		mFirstStepFragment = null;
		// The static selected customer is cleared so the new first step starts with no customer
		// chosen.
		ZdTjdFragment.mSelectCustomerBean = null;
		mTjdSecondFragment = null;
		mThirdthFragment = null;
		mFourthFragment = null;

		// Builds a new step 1 and sets its title bar.
		switchFrament(0);

	}

	/**
	 * 提交数据
	 */
	private void submitBillData() {
		// onStart shows the loading dialog and onFinish closes it, whatever the outcome.
		AsyncHttpResponseHandler respHander = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(getActivity(), "正在提交数据");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Only status 200 goes on to parse the reply; any other status reaching onSuccess
				// shows the failure tip.
				if (statusCode == 200) {
					getDataAndRefreshList(statusCode, content);
				} else {
					UIHelper.showTips(getActivity(), R.drawable.tips_error,
							"提交数据失败！");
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

		HashMap<String, String> params = new HashMap<String, String>();
		// All request values are read from the application object holding the form state.
		AppContext app = (AppContext) getActivity().getApplication();

		ArrayList<TJDBillBean> mlist = app.tjdList;
		params.put("czy01", app.czy.CZY01);
		params.put("ryxx02", app.user.RYXX02);
		params.put("bscbm", app.bm01);

		// isCheck "0" sends ckbj "1"; any other value, null included, sends "0".
		if ("0".equals(app.isCheck)) {
			params.put("ckbj", "1");// 0 未审核 1 已审核
		} else {
			params.put("ckbj", "0");
		}

		params.put("spfl", app.getGoodsType());
		params.put("startDate", app.startTime);
		params.put("endDate", app.endTime);
		params.put("djnote", app.remarks);
		params.put("order_no", "");

		// spxx holds one record per goods line across every bill; each record joins nine fields
		// with the field separator string and ends with the record separator string, so two bills
		// with 3 and 2 goods lines give 5 records.
		StringBuffer sb = new StringBuffer();
		String strSpxx = "";
		if (mlist != null && mlist.size() > 0) {
			for (int i = 0; i < mlist.size(); i++) {
				// 获取一笔订单下对应的订单商品信息
				TJDBillBean tjdBillBean = mlist.get(i);
				for (int k = 0; k < tjdBillBean.priceBean.spjgList.size(); k++) {
					GoodPriceBean.GoodInfo goodsspxx = tjdBillBean.priceBean.spjgList
							.get(k);
					// 获取基本信息
					sb.append(tjdBillBean.getCustomInfo().getWLDW01());// 客户串码
					sb.append("\u01d4\u03c5");
					sb.append(goodsspxx.SPXX01);// 商品依据
					sb.append("\u01d4\u03c5");
					sb.append(app.goodsType);// 商品辅助类型
					sb.append("\u01d4\u03c5");
					sb.append(goodsspxx.DZBZDJ);// 冻结价格
					sb.append("\u01d4\u03c5");
					sb.append(goodsspxx.PFDJ);// 批发价格
					sb.append("\u01d4\u03c5");
					sb.append(goodsspxx.SPTj);// 特价
					sb.append("\u01d4\u03c5");
					sb.append(goodsspxx.NUM);// 数量
					sb.append("\u01d4\u03c5");
					sb.append(goodsspxx.BM01);
					sb.append("\u01d4\u03c5");
					sb.append(goodsspxx.WLDW01);
					sb.append("\u044f\u01d4\u03c5\u3086");

				}
			}
			// Removes the trailing record separator, e.g. "A"+sep+"B"+sep becomes "A"+sep+"B";
			// when no goods lines exist, spxx is sent as an empty value.
			if (sb.length() > 0) {
				strSpxx = sb.substring(0,
						sb.length() - "\u044f\u01d4\u03c5\u3086".length());
			}
			params.put("spxx", strSpxx);
		} else {
			// With no bills the request is never sent, so the handler's onStart and loading dialog
			// never run.
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请添加客户");
			return;
		}

		RequestParams parss = new RequestParams(params);
		// Logs the request for debugging only; the request itself is sent by
		// HttpClient.submitTjdBillData with the raw map.
		LogUtil.d(TAG, URLs.SERVER_URL + "addSpecialOffer.do" + "?"
				+ parss.toString());

		HttpClient.submitTjdBillData(respHander, params);
	}

	// 处理与请求服务器后返回处理
	private void getDataAndRefreshList(int statusCode, String content) {
		LogUtil.d(TAG, content);
		ResponseBean rb = ResponseBean.resolveMap(content);
		// Integer.valueOf throws NumberFormatException if "type" is missing or not numeric.
		int type = Integer.valueOf(rb.resultMap.get("type"));
		if (type == 1) {// 保存数据正常
			showDialog(rb.resultMap.get("msg"), 1);
		} else {
			String msg = "";
			// A null message is replaced so the dialog always gets a string.
			if (rb.resultMap.get("msg") != null) {
				msg = rb.resultMap.get("msg");
			}
			showDialog(msg, 2);
		}
	}

	private void showDialog(String msg, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both outcomes clear the form state and restart at step 1 once OK is pressed.
				if (type == 1) {// 表示正常
					cleardata();
					resetAllFx();
				} else {
					cleardata();
					resetAllFx();
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Resets every form field in AppContext, with isFirst back to true and isaddTjd to false;
	 * tjdList must not be null, because clear is called on it directly.
	 */
	public void cleardata() {
		mAppContext.tjdIndex = null;
		mAppContext.tjdList.clear();
		mAppContext.setAttribute("TjdBillData", null);
		mAppContext.remarks = null;
		mAppContext.startTime = null;
		mAppContext.endTime = null;
		mAppContext.bmName = null;
		mAppContext.bm01 = null;
		mAppContext.goodsType = null;
		mAppContext.isCheck = null;
		mAppContext.isFirst = true;
		mAppContext.isFlag = false;
		mAppContext.TempGoodsType = null;
		mAppContext.isaddTjd = false;
	}

	// 弹出对话框
	public void showDialogBack() {
		// Prompts only when bills exist: confirm clears the data and closes the activity, cancel
		// only dismisses the dialog.
		if (mAppContext.tjdList != null && mAppContext.tjdList.size() > 0) {
			final ExitDialog dialog = new ExitDialog(getActivity(),
					R.style.exit_dialog_style);
			dialog.show();
			dialog.setDialogTitle("提示");
			dialog.setDialogContent("是否放弃提交特价申请单?");
			dialog.setQuitDialogListener(new ExitDialog.QuitDialogListener() {
				@Override
				public void onConfirmClick() {
					cleardata();
					dialog.dismiss();
					AppManager.getAppManager().finishActivity(getActivity());
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}

				@Override
				public void onCancelClick() {
					dialog.dismiss();
				}
			});

		}
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Pairs with the registration made in onCreate.
		if (mReceiver != null)
			getActivity().unregisterReceiver(mReceiver);
	}
}
