/*
 * Wraps a Dialog that shows an HTML-formatted message with an Ok and a Not button, and forwards
 * each click to an optional callback. The constructor must build the dialog before binding views,
 * because findViewByIds looks them up in it.
 */
package com.obbetia.android.Obbetia.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.allhere.R;

public class UpAppTipDialog {

	private Activity mActivity;
	private Dialog dialog;
	private String msg, mPath;
	private TextView upapp_tip_tv;
	private Button upapp_ok_btn, upapp_not_btn;
	private UpAppTipDialogCallback mCallback;

	public UpAppTipDialog(Activity mActivity, String msg, String path) {
		this.mActivity = mActivity;
		this.msg = msg;
		this.mPath = path;
		onCreate();
		findViewByIds();
	}

	/**
	 * The window is sized from the display: on a 1080×1920 screen it becomes 918 px wide and 1344
	 * px tall.
	 */
	protected void onCreate() {

		dialog = new Dialog(mActivity, R.style.fullscreen_dialog);

		dialog.setContentView(R.layout.upapp_tip_dialog_view);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		lp.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		dialogWindow.setAttributes(lp);

	}

	/**
	 * Clicks do nothing until setUpAppTipDialogCallback is called, since each listener checks for
	 * a null callback first.
	 */
	private void findViewByIds() {
		upapp_tip_tv = (TextView) dialog.findViewById(R.id.upapp_tip_tv);
		upapp_tip_tv.setText(Html.fromHtml(msg));
		upapp_ok_btn = (Button) dialog.findViewById(R.id.upapp_ok_btn);
		upapp_not_btn = (Button) dialog.findViewById(R.id.upapp_not_btn);

		upapp_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onOkbtn();
				}
			}
		});
		upapp_not_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onReset();
				}

			}
		});
	}

	/**
	 * onOkbtn is fired by the Ok button and onReset by the other; neither dismisses the dialog, so
	 * the caller must.
	 */
	public interface UpAppTipDialogCallback {
		abstract void onOkbtn();

		abstract void onReset();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setUpAppTipDialogCallback(UpAppTipDialogCallback mCallback) {
		this.mCallback = mCallback;
	}

}
