package com.obbetia.android.Obbetia.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obbetia.allhere.R;

/**
 * Asks, when the approval amount was left empty, whether the final amount shall be the requested
 * amount (text fixed in spje_dialog_layout). The buttons only notify the listener.
 */
public class SpjeDialog extends Dialog {
	private QuitDialogListener mQuitDialogListener;

	public SpjeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spje_dialog_layout);
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mQuitDialogListener != null) {
					mQuitDialogListener.onConfirmClick();
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mQuitDialogListener != null) {
					mQuitDialogListener.onCancelClick();
				}
			}
		});
	}

	public void setQuitDialogListener(QuitDialogListener quitDialogListener) {
		this.mQuitDialogListener = quitDialogListener;
	}

	public interface QuitDialogListener {
		public void onCancelClick();

		public void onConfirmClick();
	}
}
