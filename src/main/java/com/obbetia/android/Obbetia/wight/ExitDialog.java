package com.obbetia.android.Obbetia.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;

/**
 * Two-button confirm dialog built from exit_dialog; without setDialogTitle/Content it asks
 * whether to leave the app. The buttons only notify the listener, which dismisses the dialog.
 */
public class ExitDialog extends Dialog {
	private QuitDialogListener mQuitDialogListener;
	private final int layout;

	public ExitDialog(Context context, int theme) {
		this(context, theme, R.layout.exit_dialog);
	}

	/** The same two buttons (confirm_btn, cancel_btn) in another layout. */
	protected ExitDialog(Context context, int theme, int layout) {
		super(context, theme);
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mQuitDialogListener != null) {
					mQuitDialogListener.onConfirmClick();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mQuitDialogListener != null) {
					mQuitDialogListener.onCancelClick();
				}
			}
		});
	}

	/**
	 * Works only after show(). An empty title hides the title view.
	 */
	public void setDialogTitle(String text) {
		TextView titleTv = (TextView) findViewById(R.id.quit_dialog_title_tv);
		titleTv.setText(text);
		titleTv.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setDialogContent(String text) {
		TextView contentTv = (TextView) findViewById(R.id.quit_dialog_content_tvss);
		contentTv.setText(text);
	}

	public void setQuitDialogListener(QuitDialogListener quitDialogListener) {
		this.mQuitDialogListener = quitDialogListener;
	}

	public interface QuitDialogListener {
		public void onCancelClick();

		public void onConfirmClick();
	}
}
