/*
 * A two-button confirmation dialog whose layout is built in onCreate. Both button clicks are
 * forwarded to a QuitDialogListener, and the dialog never dismisses itself, so the listener
 * decides what happens.
 */
package com.obbetia.android.Obbetia.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;

public class NextDialog extends Dialog {
	Context context;
	private QuitDialogListener mQuitDialogListener;
	private Button confirmBtn;
	private Button cancelBtn;

	public NextDialog(Context context) {
		super(context);
		this.context = context;
	}

	public NextDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on the first show or create call, so the buttons and text views exist only
		// from then on.
		setContentView(R.layout.next_dialog);
		confirmBtn = (Button) findViewById(R.id.next_confirm_btn);
		cancelBtn = (Button) findViewById(R.id.next_cancel_btn);
		confirmBtn.setTextColor(0xff1e90ff);
		cancelBtn.setTextColor(0xff1e90ff);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clicks are ignored when no listener is set.
				if (mQuitDialogListener != null) {
					mQuitDialogListener.onConfirmClick();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mQuitDialogListener != null) {
					mQuitDialogListener.onCancelClick();
				}
			}
		});
	}

	/**
	 * The view is looked up on every call, so this must run after the dialog is created, or the
	 * lookup returns null and setText throws. An empty title hides the view, and nothing here
	 * makes it visible again.
	 */
	public void setDialogTitle(String text) {
		TextView quit_dialog_title_tv = (TextView) findViewById(R.id.quit_dialog_title_tv);
		quit_dialog_title_tv.setText(text);
		if (StringUtils.isEmpty(text)) {
			quit_dialog_title_tv.setVisibility(View.GONE);
		}
	}

	public void setDialogContent(String text) {
		TextView quit_dialog_content_tv = (TextView) findViewById(R.id.quit_dialog_content_tv);
		quit_dialog_content_tv.setText(text);
	}

	public void setQuitDialogListener(QuitDialogListener quitDialogListener) {
		this.mQuitDialogListener = quitDialogListener;
	}

	public interface QuitDialogListener {
		public void onCancelClick();

		public void onConfirmClick();
	}
}
