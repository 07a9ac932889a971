/*
 * The constructor texts are applied once in onCreate, to the title view and both buttons, and the
 * theme is always exit_dialog_style. The listener is checked at click time, so it may be set
 * before or after show as long as it is in place before the first click. Without a listener,
 * clicks do nothing and the dialog stays open.
 */
package com.obbetia.android.Obbetia.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.allhere.R;

/**
 * "Report submitted" dialog (baogao_comit_success_pop_layout) with the given title and button
 * texts. The buttons only notify the listener, which dismisses the dialog.
 */
public class MyDialog extends Dialog {
	private String title;
	private String confirmButtonText;
	private String cancelButtonText;
	private ClickListenerInterface clickListenerInterface;

	public MyDialog(Context context, String title, String confirmButtonText, String cancelButtonText) {
		super(context, R.style.exit_dialog_style);
		this.title = title;
		this.confirmButtonText = confirmButtonText;
		this.cancelButtonText = cancelButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baogao_comit_success_pop_layout);
		((TextView) findViewById(R.id.quit_dialog_title_tv)).setText(title);
		Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		// Button labels come only from the constructor arguments; a null label shows as empty
		// text.
		confirmBtn.setText(confirmButtonText);
		cancelBtn.setText(cancelButtonText);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doCancel();
				}
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	public interface ClickListenerInterface {
		public void doConfirm();

		public void doCancel();
	}
}
