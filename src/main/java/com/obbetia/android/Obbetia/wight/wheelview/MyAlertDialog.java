/*
 * builder inflates the layout and creates the Dialog, and every setter uses the views it finds, so
 * builder must come first. The setters record text, content and which buttons are wanted. show
 * then decides button visibility and backgrounds from the two flags. The title and custom area
 * keep the layout's own visibility unless setTitle or setView shows them.
 */
package com.obbetia.android.Obbetia.wight.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.allhere.R;

/**
 * Alert dialog (toast_view_alertdialog) built fluently: new MyAlertDialog(ctx).builder() first,
 * then title, custom view and buttons. Each button calls its listener and then dismisses the
 * dialog.
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout dialog_Group;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;
	/**
	 * Set by the button setters and read only in show, so a button added after show stays hidden
	 * until show runs again.
	 */
	private boolean showNegBtn = false;
	private boolean showPosBtn = false;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = view.findViewById(R.id.img_line);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setView(View view) {
		dialog_Group.removeAllViews();
		dialog_Group.addView(view);
		dialog_Group.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNegBtn = true;
		setButton(btn_neg, text, listener);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPosBtn = true;
		setButton(btn_pos, text, listener);
		return this;
	}

	/**
	 * Wraps the caller's listener so that a click always dismisses afterwards, even when the
	 * listener is null; setting the same button again replaces the earlier wrapper.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		// The divider appears only between two buttons. Two buttons get the left and right shapes;
		// a single button gets the single shape, and with neither flag set the hidden negative
		// button gets it.
		img_line.setVisibility(showNegBtn && showPosBtn ? View.VISIBLE : View.GONE);
		if (showNegBtn && showPosBtn) {
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
		} else {
			(showPosBtn ? btn_pos : btn_neg).setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		dialog.show();
	}
}
