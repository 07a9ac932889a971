/*
 * Static helpers that open the app's screens and show shared feedback UI. Each navigation method
 * builds an explicit Intent for one target activity, attaches its arguments as extras under fixed
 * string keys, and starts it from the caller. Most of them also replace the default animation with
 * a left slide, and the guide and login methods finish the caller through AppManager. The loading
 * dialog is one static Dialog shared across the app: showLoadDialog creates it only when none is
 * showing and colesLoadDialog dismisses and clears it, so the two calls are meant to be paired, as
 * CustomResponseHandlerTest does in onStart and onFinish. Tips reuse one static toast instance.
 */
package com.obbetia.android.Obbetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoro.wight.TipsToast;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.baobiao.kc.BaoBiaoKCActivity;
import com.obbetia.android.Obbetia.ui.baobiao.kc.BaoBiaoKCMXActivity;
import com.obbetia.android.Obbetia.ui.baobiao.sljd.BaoBiaoActivity;
import com.obbetia.android.Obbetia.ui.baobiao.sy.BaoBiaoSYActivity;
import com.obbetia.android.Obbetia.ui.khjxc.SalesQueryDetailActivity;
import com.obbetia.android.Obbetia.ui.login.GuidePageActivity;
import com.obbetia.android.Obbetia.ui.login.LoginActivity;
import com.obbetia.android.Obbetia.ui.login.ModfiyPasswordFragment;
import com.obbetia.android.Obbetia.ui.login.UpdataUserPhoneActivity;
import com.obbetia.android.Obbetia.ui.login.WjPasswordActivity;
import com.obbetia.android.Obbetia.ui.main.MainActivity;
import com.obbetia.android.Obbetia.ui.sp.SpDetailActivity;
import com.obbetia.android.Obbetia.ui.sp.SpListBaen;
import com.obbetia.android.Obbetia.ui.tzgg.TzggDetailActivity;

public class UIHelper {
	/**
	 * Single toast reused by every showTips call; it is built from the context of the first caller
	 * only.
	 */
	private static TipsToast tipsToast;
	/**
	 * Holds the current loading dialog, or null once it has been dismissed; it is public, so other
	 * code can read or replace it directly.
	 */
	public static Dialog mLoadDialog;

	/**
	 * 跳转到引导页
	 * */
	public static void showGuidePageAc(Activity ac, boolean type) {
		Intent intent = new Intent(ac, GuidePageActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a guide page is already in the task, the activities
		// above it are cleared and that instance receives this intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", type);
		ac.startActivity(intent);
		// The caller is finished by class after the new screen is started, so pressing back does
		// not return to it.
		AppManager.getAppManager().finishActivity(ac.getClass());
		// Must follow startActivity so that the slide animation replaces the system default for
		// this switch.
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 进入登录窗口
	 * */
	public static void showLoginAc(Activity ac) {
		Intent intent = new Intent(ac, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ac.startActivity(intent);
		AppManager.getAppManager().finishActivity(ac.getClass());
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * Unlike showLoginAc, the caller is left running, so back returns to it.
	 */
	public static void showWjPasswordAc(Activity ac) {
		Intent intent = new Intent(ac, WjPasswordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * 进入修改手机号码界面
	 * */
	public static void showUpdataPhoneAc(Activity ac) {
		Intent intent = new Intent(ac, UpdataUserPhoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 进入首页
	 * */
	public static void showMainAc(BaseActivity ac) {
		Intent intent = new Intent(ac, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public static void showModuleMainAc(Activity ac, int moduleType) {
		Intent intent = new Intent(ac, ModuleMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("moduleType", moduleType);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 进入客户进销存--详情页面
	 * */
	public static void showSalesQueryDetailAc(Activity ac, String md01,String startDate,String endDate,int type ) {
		// Both dates are passed as plain strings without checks; no launch flags are set here.
		Intent intent = new Intent(ac, SalesQueryDetailActivity.class);
		intent.putExtra("md01", md01);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("type", type);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 进入审批详情页面
	 * */
	public static void showSpDetailAc(Activity ac, SpListBaen.SpDocuments obj,int type ) {
		Intent intent = new Intent(ac, SpDetailActivity.class);
		// obj is stored with putSerializable and type with putInt in one Bundle, which putExtras
		// then copies into the intent.
		Bundle bundle = new Bundle();
		bundle.putSerializable("SpDocuments", obj);
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * 进入通知公告详情页面
	 * */
	public static void showTzggDetailAc(Activity ac, Bundle data) {
		// All entries of the caller's bundle become extras, so the caller decides the keys that
		// TzggDetailActivity receives.
		Intent intent = new Intent(ac, TzggDetailActivity.class);
		intent.putExtras(data);
		ac.startActivity(intent);
		ac.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 进入绩效报表页面
	 * */
	public static void showBaoBiaoAc(Activity ac) {
		// The report screens start with no flags and no overridePendingTransition, so the system
		// default animation plays.
		Intent intent = new Intent(ac, BaoBiaoActivity.class);
		ac.startActivity(intent);
	}
	/**
	 * 进入库存报表页面
	 * */
	public static void showBaoBiaoKCAc(Activity ac) {
		Intent intent = new Intent(ac, BaoBiaoKCActivity.class);
		ac.startActivity(intent);
	}
	/**
	 * 进入收益报表页面
	 * */
	public static void showBaoBiaoSyAc(Activity ac) {
		Intent intent = new Intent(ac, BaoBiaoSYActivity.class);
		ac.startActivity(intent);
	}
	/**
	 * 进入库存明细页面
	 * */
	public static void showBaoBiaoKCMXAc(Activity ac,String spxh,int cxlb,String keyvar,String titleName) {
		Intent intent = new Intent(ac, BaoBiaoKCMXActivity.class);
		intent.putExtra("spxh", spxh);
		intent.putExtra("cxlb", cxlb);
		intent.putExtra("keyvar", keyvar);
		intent.putExtra("titleName", titleName);

		ac.startActivity(intent);
	}
	
	/**
	 * 进入修改密码页面
	 * */
	public static void showModfiyPwdAc(Activity ac) {
		// ModfiyPasswordFragment is passed as the target class of an explicit activity Intent.
		Intent intent = new Intent(ac, ModfiyPasswordFragment.class);
		ac.startActivity(intent);
	}

	// ----------------------------分割线---------------------------------------------

	/**
	 * 显示加载等待窗口
	 */
	public static void showLoadDialog(Context context, String msg) {
		// Does nothing when context is null or a dialog is already showing, so a second request
		// during a load keeps the first message; a dialog that exists but is hidden is simply
		// replaced.
		if (context != null && (mLoadDialog == null || !mLoadDialog.isShowing())) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent view; setContentView below attaches it to the dialog.
			View login_doag = inflater.inflate(R.layout.load_doag, null);
			TextView tapname = (TextView) login_doag.findViewById(R.id.login_doag_name);
			tapname.setText(msg);
			mLoadDialog = new Dialog(context, R.style.load_dialog);
			// Taps outside the dialog do not close it; the back key is not blocked here.
			mLoadDialog.setCanceledOnTouchOutside(false);
			mLoadDialog.setContentView(login_doag);
			mLoadDialog.show();
		}
	}

	/**
	 * 关闭加载等待窗口
	 */
	public static void colesLoadDialog() {
		// Only a showing dialog is dismissed and cleared; a dialog that exists but is hidden stays
		// in mLoadDialog until showLoadDialog replaces it.
		if (mLoadDialog != null) {
			if (mLoadDialog.isShowing()) {
				mLoadDialog.dismiss();
				mLoadDialog = null;
			}
		}
	}

	/**
	 * 
	 * 提示小窗口
	 * */
	public static void showTips(Context cont, int iconResId, String msg) {
		// When a toast already exists, it is cancelled first only below SDK 14, otherwise reused
		// as is; in both cases the icon and text are then set again, so cont is ignored after the
		// first call.
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14)
				tipsToast.cancel();
		} else {
			tipsToast = TipsToast.makeText_2(cont, msg, Toast.LENGTH_SHORT);
		}
		tipsToast.setIcon(iconResId);
		tipsToast.setText(msg);
		tipsToast.show();
	}

	/**
	 * 输入错误提示
	 */
	public static void showInputError(Context cont, View view, String msg) {
		if (view == null) {
			Toast.makeText(cont, msg, Toast.LENGTH_LONG).show();
		} else {
			// The SDK level is parsed from the string field. For example, level 21 with an
			// EditText shows an inline error built from the error_tip format with msg inserted and
			// rendered as HTML; level 21 with any other view, or a null view, falls back to a long
			// toast.
			int version = Integer.parseInt(Build.VERSION.SDK);
			if (version > 13 && view instanceof EditText) {
				String errorTipS = cont.getResources().getString(R.string.error_tip);
				((EditText) view).setError(Html.fromHtml(String.format(errorTipS, msg)));
			} else {
				Toast.makeText(cont, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 提示框
	 * 
	 * */
	public static void showTipDialog(String msg, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		// The only button just dismisses the dialog; the caller gets no callback.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.show();

	}

}
