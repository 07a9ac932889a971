/*
 * A title bar inflated from one layout, with a title plus a text button and an image button on
 * each side. Each constructor inflates the layout into itself, looks up the five views and
 * installs default listeners, so the references exist before any setter runs. By default the left
 * image button closes the hosting activity. The setters then change the text, visibility or
 * listener of single buttons.
 */
package com.obbetia.android.Obbetia.wight;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppManager;

public class CustomActionBar extends RelativeLayout {
	public static final String TAG = "CustomActionBar";
	private Context mContext;
	/** 标题 */
	private TextView title_tv;
	/** 左边文字btn */
	private Button left_btn;
	/** 左边btn */
	private ImageButton left_imgbtn;
	/** 右边的btn */
	private Button right_btn;
	private ImageButton right_imgbtn;

	public CustomActionBar(Context context) {
		super(context);
		this.mContext = context;
		// The third argument true attaches the inflated views as children of this bar, which is
		// why findViews can find them right after.
		LayoutInflater.from(context).inflate(R.layout.custom_action_bar, this,
				true);
		findViews();
		setInitListener(false);
	}

	public CustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.custom_action_bar, this,
				true);
		findViews();
		setInitListener(false);
	}

	public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.custom_action_bar, this,
				true);
		findViews();
		setInitListener(false);
	}

	private void findViews() {
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		left_imgbtn = (ImageButton) this.findViewById(R.id.left_imgbtn);
		right_btn = (Button) this.findViewById(R.id.right_btn);
		left_btn = (Button) findViewById(R.id.left_btn);
		right_imgbtn = (ImageButton) this.findViewById(R.id.right_imgbtn);
	}

	/**
	 * Each constructor calls this with false. Calling it again with true makes the back button
	 * also play the push-right slide animation when closing. Any listener set earlier on these
	 * three buttons is replaced.
	 */
	public void setInitListener(final boolean flag) {
		left_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Casts the context to Activity, so the bar must be created with an Activity
				// context; closing goes through the app-wide AppManager.
				AppManager.getAppManager().finishActivity((Activity) mContext);
				if (flag) {
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});

		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * 设置标题名
	 * 
	 * @param name
	 */
	public void setTitleName(String name) {
		title_tv.setText(name);
	}

	/**
	 * 设置右边按钮的text
	 * 
	 * @param txt
	 */
	public void setRightBtn(String txt) {
		// Null, empty or all-blank text hides the button and any other text shows it: "  " is
		// hidden, while "Save" is shown.
		if (txt == null || txt.trim().length() == 0) {
			right_btn.setVisibility(View.GONE);
		} else {
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setText(txt);
		}
	}

	public void setRightBtnVisibility(int v) {
		right_btn.setVisibility(v);
	}
	
	public void setRightImgBtnVisibility(int v) {
		right_imgbtn.setVisibility(v);
	}
	
	public void setRightImgBtnListener(OnClickListener listener) {
		right_imgbtn.setOnClickListener(listener);
	}

	/**
	 * Replaces the default listener on the right text button; performRightBtnClick fires whichever
	 * listener is set here.
	 */
	public void setOnClickLinstener(OnClickListener onClickListener) {
		right_btn.setOnClickListener(onClickListener);
	}

	/**
	 * Replaces the default close behaviour of the left image button, so a caller that still wants
	 * the activity closed must do it in its own listener.
	 */
	public void setLeftBtnOnClickListener(OnClickListener onClickListener) {
		left_imgbtn.setOnClickListener(onClickListener);
	}

	public void performLeftBtnClick() {
		left_imgbtn.performClick();
	}

	public void performRightBtnClick() {
		right_btn.performClick();
	}

	public void setLeftBtnVisable(int vid) {
		left_imgbtn.setVisibility(vid);

	}

	public void setLeftTextVisable(int vid) {
		left_btn.setVisibility(vid);
	}

	public void setLeftTextOnClickListener(OnClickListener onClickListener) {
		left_btn.setOnClickListener(onClickListener);
	}
}
