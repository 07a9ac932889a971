/*
 * Runs a four-step wizard inside ModuleMainActivity: mFragmentIndex picks which child fragment
 * fills R.id.tjd_content and what the activity's shared title bar buttons do. Each step's
 * title-bar listeners set the index and call switchFrament, which rewires the bar through
 * resetActionBar and then swaps fragments with hide/show so each step keeps its state. Wizard data
 * lives in AppContext fields such as tjdList, remarks and the dates. submitBillData turns those
 * fields into request parameters, cleardata resets them, and showDialogBack asks before discarding
 * them.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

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

public class YjpdFragment extends Fragment {

	private static final String TAG = "YjpdFragment";
	/**
	 * Backs getInstance, so callers share one instance until the process ends.
	 */
	private static YjpdFragment mYjpdFragment;

	/**
	 * Current step, 0 to 3; onStart replays it, so returning to this fragment restores the last
	 * step shown.
	 */
	public int mFragmentIndex = 0;

	/**
	 * The step now shown; switchFragment compares it by identity and hides it before the next step
	 * appears.
	 */
	private Fragment currFragment;
	private AppContext mAppContext;
	private YjpdFirstStepFragment mFirstStepFragment;
	private YjpdSecondFragment mSecondFragment;
	private YjpdThirdFragment mThirdFragment;
	private YjpdSelectGoodFragment mSelectGoodFragment;

	/**
	 * Lazy singleton; it is not synchronized, so it is only meant to be called on the main thread.
	 */
	public static YjpdFragment getInstance() {
		if (mYjpdFragment == null) {
			mYjpdFragment = new YjpdFragment();
		}
		return mYjpdFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View mRootView = inflater.inflate(R.layout.tjd_fragment, container, false);

		return mRootView;
	}


	/**
	 * Runs on every start, not just the first, so the title bar is rebuilt after another screen
	 * has changed it.
	 */
	public void onStart() {
		super.onStart();
		switchFrament(mFragmentIndex);
	}

	/**
	 * 切换页面
	 *
	 * @param indx
	 */
	public void switchFrament(int indx) {
		OnClickListener RightListener;
		OnClickListener LeftListener;
		switch (indx) {
			case 0:
				RightListener = getFirstRightListener();
				LeftListener = getFristLeftListener();
				resetActionBar("", "下一步", RightListener, LeftListener, true);
				switchFragment(getFirstFragment());
				break;
			case 1:
				RightListener = getSecondRightListener();
				LeftListener = getSecondLeftListener();
				resetActionBar("", "下一步", RightListener, LeftListener, true);
				switchFragment(getSecondFragment());
				break;
			case 2:
				RightListener = getThirdRightListener();
				LeftListener = getThirdLeftListener();
				resetActionBar("", "提交", RightListener, LeftListener, true);
				switchFragment(getThirdFragment());
				break;
			case 3:
				RightListener = null;
				LeftListener = getSelectGoodLeftListener();
				resetActionBar("", "", RightListener, LeftListener, true);
				switchFragment(getSelectGoodFragment());
				break;
		}
	}

	private OnClickListener getSelectGoodLeftListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// From the goods-selection step (3), going back leads to step 1, not step 0.
				mFragmentIndex = 1;
				switchFrament(mFragmentIndex);
			}
		};
		return listener;
	}

	public OnClickListener getThirdLeftListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFragmentIndex = 1;
				switchFrament(mFragmentIndex);
			}
		};
		return listener;
	}

	private OnClickListener getThirdRightListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};
		return listener;
	}

	private OnClickListener getSecondLeftListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFragmentIndex = 0;
				switchFrament(mFragmentIndex);
			}
		};
		return listener;
	}

	private OnClickListener getFristLeftListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When isaddTjd is false, the first step's back button closes the activity with a
				// slide-right animation. Otherwise it opens the goods-selection step (3).
				if (!mAppContext.isaddTjd) {
					AppManager.getAppManager().finishActivity(getActivity());
					getActivity()
							.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					mFragmentIndex = 3;
					switchFrament(mFragmentIndex);
				}
			}
		};
		return listener;
	}

	private OnClickListener getSecondRightListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				mFragmentIndex = 2;
				switchFrament(mFragmentIndex);
			}
		};
		return listener;
	}

	private OnClickListener getFirstRightListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFragmentIndex = 1;
				switchFrament(mFragmentIndex);
			}
		};
		return listener;
	}

	/**
	 * Keeps step 0's forward action but clears the right label and gives no left listener.
	 */
	public void resetFisterRightNext() {
		OnClickListener RightListener = getFirstRightListener();
		OnClickListener LeftListener = null;
		resetActionBar("", "", RightListener, LeftListener, true);
	}

	/**
	 * Restores the same title bar that switchFrament(0) builds, without swapping fragments.
	 */
	public void resetShowFisterRightNext() {
		OnClickListener RightListener = getFirstRightListener();
		OnClickListener LeftListener = getFristLeftListener();
		resetActionBar("", "下一步", RightListener, LeftListener, true);
	}

	/**
	 * getActivity() must be a ModuleMainActivity or the cast throws. The title is the fixed prefix
	 * plus titleName, and every caller in this class passes true for isShowLeftArrow.
	 */
	public void resetActionBar(String titleName, String title_Right,
							   OnClickListener RightListener, OnClickListener LeftListener, boolean isShowLeftArrow) {
		CustomActionBar titleBar = ((ModuleMainActivity) getActivity())
				.getmTitleBar();
		titleBar.setInitListener(false);
		titleBar.setTitleName("样机盘点" + titleName);
		titleBar.setRightBtn(title_Right);
		titleBar.setOnClickLinstener(RightListener);
		// Only one of the left arrow and the left text is visible, and the listener is attached to
		// that one.
		if (isShowLeftArrow) {
			titleBar.setLeftBtnVisable(View.VISIBLE);
			titleBar.setLeftTextVisable(View.GONE);
			if (LeftListener != null) {
				titleBar.setLeftBtnOnClickListener(LeftListener);
			} else {
				titleBar.setInitListener(false);
			}
		} else {
			titleBar.setLeftBtnVisable(View.GONE);
			titleBar.setLeftTextVisable(View.VISIBLE);
			if (LeftListener != null) {
				titleBar.setLeftTextOnClickListener(LeftListener);
			} else {
				titleBar.setInitListener(false);
			}
		}
	}

	private Fragment getFirstFragment() {
		if (mFirstStepFragment == null) {
			// Only the first and second steps get a reference back to this wizard. The fragments
			// are created once and reused, so their fields survive switches between steps.
			mFirstStepFragment = new YjpdFirstStepFragment(this);
		}
		return mFirstStepFragment;
	}

	private Fragment getSecondFragment() {
		if (mSecondFragment == null) {
			mSecondFragment = new YjpdSecondFragment(this);
		}
		return mSecondFragment;
	}

	private Fragment getThirdFragment() {
		if (mThirdFragment == null) {
			mThirdFragment = new YjpdThirdFragment();
		}
		return mThirdFragment;
	}

	private Fragment getSelectGoodFragment() {
		if (mSelectGoodFragment == null) {
			mSelectGoodFragment = new YjpdSelectGoodFragment();
		}
		return mSelectGoodFragment;
	}

	/**
	 * Returns null when tjdList is null or empty. Otherwise i must lie in 0..size-1, or
	 * ArrayList.get throws.
	 */
	public TJDBillBean getBean(int i) {
		ArrayList<TJDBillBean> tjdList = mAppContext.tjdList;
		TJDBillBean tjdBillBean = null;
		if (tjdList != null && tjdList.size() > 0) {
			tjdBillBean = tjdList.get(i);
		}
		return tjdBillBean;
	}

	/**
	 * 构建fragment
	 *
	 * @param to
	 */
	private void switchFragment(Fragment to) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();

		// Switching to the step already shown commits no transaction.
		if (currFragment != to) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				if (currFragment == null) {
					fragmentTransaction.add(R.id.tjd_content, to).commit(); // add下一个到Activity中
				} else {
					fragmentTransaction.hide(currFragment)
							.add(R.id.tjd_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
				}
			} else {
				fragmentTransaction.hide(currFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
				// Calls onResume by hand because show() on a hidden fragment does not fire
				// lifecycle callbacks, so the step can refresh its data.
				to.onResume();
			}
		}
		currFragment = to;
	}


	public void resetAllFx() {
	}

	/**
	 * 提交盘点数据
	 */
	private void submitBillData() {

		AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(getActivity(), "正在提交数据");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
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
		AppContext app = (AppContext) getActivity().getApplication();
		ArrayList<TJDBillBean> tjdList = app.tjdList;
		params.put("czy01", app.czy.CZY01);
		params.put("ryxx02", app.user.RYXX02);
		params.put("bscbm", app.bm01);
		// ckbj is the inverse of isCheck: "0" sends "1", and any other value, including null,
		// sends "0".
		if ("0".equals(app.isCheck)) {
			params.put("ckbj", "1");
		} else {
			params.put("ckbj", "0");
		}
		params.put("spfl", app.getGoodsType());
		params.put("startDate", app.startTime);
		params.put("endDate", app.endTime);
		params.put("djnote", app.remarks);
		params.put("order_no", "");
		// spxx packs one record per price entry of every bill. Each record has nine fields,
		// customer WLDW01 through goodInfo.WLDW01, joined by end, and records are joined by the
		// longer separator. For example, two entries give sixteen field separators and one record
		// separator.
		StringBuffer sb = new StringBuffer();
		String end = "\u01d4\u03c5";
		String spxx = "";
		if (tjdList != null && tjdList.size() > 0) {
			for (int i = 0; i < tjdList.size(); i++) {
				TJDBillBean tjdBillBean = tjdList.get(i);
				for (int k = 0; k < tjdBillBean.priceBean.spjgList.size(); k++) {
					GoodPriceBean.GoodInfo goodInfo = tjdBillBean.priceBean.spjgList.get(k);
					sb.append(tjdBillBean.getCustomInfo().getWLDW01());
					sb.append(end);
					sb.append(goodInfo.SPXX01);
					sb.append(end);
					sb.append(app.goodsType);
					sb.append(end);
					sb.append(goodInfo.DZBZDJ);
					sb.append(end);
					sb.append(goodInfo.PFDJ);
					sb.append(end);
					sb.append(goodInfo.SPTj);
					sb.append(end);
					sb.append(goodInfo.NUM);
					sb.append(end);
					sb.append(goodInfo.BM01);
					sb.append(end);
					sb.append(goodInfo.WLDW01);
					sb.append("\u044f\u01d4\u03c5\u3086");
				}
			}
			// Removes the record separator left after the last record. If no bill has price
			// entries, spxx is sent as an empty string.
			if (sb.length() > 0) {
				spxx = sb.substring(0,
						sb.length() - "\u044f\u01d4\u03c5\u3086".length());
			}
			params.put("spxx", spxx);
			// The URL is built only for the debug log. The request itself gets the params map.
			RequestParams params_ = new RequestParams(params);
			String url = URLs.SERVER_URL + "addSpecialOffer.do" + "?"
					+ params_.toString();
			LogUtil.d(TAG, url);

			HttpClient.submitTjdBillData(listener, params);
		} else {
			// With no bills in tjdList, no request is made.
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请添加客户");
		}

	}

	/**
	 * 处理提交返回的数据
	 *
	 * @param statusCode
	 * @param content
	 */
	private void getDataAndRefreshList(int statusCode, String content) {
		LogUtil.d(TAG, content);
		ResponseBean bean = null;
		bean = ResponseBean.resolveMap(content);
		// Integer.valueOf throws NumberFormatException if "type" is missing or not numeric. Only
		// type 1 skips the msg branch.
		int type = Integer.valueOf(bean.resultMap.get("type"));
		if (type != 1) {
			if (bean.resultMap.get("msg") != null) {
				String msg = bean.resultMap.get("msg");
			}
		}
	}

	/**
	 * 清理数据
	 */
	public void cleardata() {
		AppContext app = mAppContext;
		app.tjdIndex = null;
		// tjdList must be non-null here or clear() throws.
		app.tjdList.clear();
		app.setAttribute("TjdBillData", null);
		app.remarks = null;
		app.startTime = null;
		app.endTime = null;
		app.bmName = null;
		app.bm01 = null;
		app.goodsType = null;
		app.isCheck = null;
		// isFirst is set back to true, and isaddTjd to false so the first step's back button
		// closes the activity again.
		app.isFirst = true;
		app.isFlag = false;
		app.TempGoodsType = null;
		app.isaddTjd = false;
	}

	/**
	 * Does nothing when tjdList is null or empty. Otherwise confirming clears all wizard data and
	 * closes the activity, and cancelling only closes the dialog.
	 */
	public void showDialogBack(){
		if(mAppContext.tjdList != null && mAppContext.tjdList.size() >0){
			final ExitDialog dialog = new ExitDialog(getActivity(), R.style.exit_dialog_style);
			dialog.show();
			dialog.setDialogTitle("提示");
			dialog.setDialogContent("是否放弃提交特价申请单?");
			dialog.setQuitDialogListener(new ExitDialog.QuitDialogListener() {
				@Override
				public void onConfirmClick() {
					cleardata();
					dialog.dismiss();
					AppManager.getAppManager().finishActivity(getActivity());
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

				}

				@Override
				public void onCancelClick() {
					dialog.dismiss();
				}
			});
		}
    }
}
