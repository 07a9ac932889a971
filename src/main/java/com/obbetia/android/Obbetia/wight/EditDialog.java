/*
 * Title and content are captured in the constructor and applied only in onCreate, so they must be
 * passed in before the dialog is first shown. Neither button closes the dialog by itself: with no
 * listener set, clicks do nothing.
 */
package com.obbetia.android.Obbetia.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.allhere.R;

/**
 * One-field input dialog (edit_dialog): title plus an edit box prefilled with content. Confirm
 * hands the edit box to the listener, which checks the input and dismisses the dialog.
 */
public class EditDialog extends Dialog {
	private String title;
	private String content;
	private EditQuitDialogListener mListener;

	public EditDialog(Context context, int theme, String title, String content) {
		super(context, theme);
		this.title = title;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dialog);
		((TextView) findViewById(R.id.edit_dialog_title_tv)).setText(title);
		final EditText numEdit = (EditText) findViewById(R.id.num_edit_tv);
		numEdit.setText(content);
		// Puts the cursor after the prefilled text, so typing appends instead of inserting at the
		// start.
		numEdit.setSelection(numEdit.getText().length());
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Passes the EditText itself rather than its text, so the listener can read
					// it, validate it or set an error on it before deciding whether to dismiss.
					mListener.onConfirmClick(numEdit);
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancelClick();
				}
			}
		});
	}

	public void setEditQuitDialogListener(EditQuitDialogListener listener) {
		this.mListener = listener;
	}

	public interface EditQuitDialogListener {
		public void onConfirmClick(EditText input);

		public void onCancelClick();
	}
}
