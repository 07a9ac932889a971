/*
 * Wraps an AlertDialog whose whole content is a caller-supplied view, with configurable size,
 * position, dim level, back-key handling and window animation. Settings are kept in fields and
 * applied when initialize builds the dialog, which show does on its first call. The size, location
 * and animation setters also apply at once if the dialog already exists. Dim level, cancel
 * listener, centering and layout are read only during initialize, so they must be set before the
 * first show.
 */
package com.obbetia.android.Obbetia.wight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CustomDialog {
	// 布局对象
	private int iLayoutId = -1;
	// 宽高，单位像素
	private Point size = null;
	// 取消监听
	private DialogInterface.OnCancelListener onCancelListener = null;
	// 位置
	private Point location = null;
	// 居中X
	private boolean centerX = false;
	// 居中Y
	private boolean centerY = false;
	// 遮罩透明度
	private float maskalpha = 0.4F;
	// 对话框
	private AlertDialog dialog = null;
	// 上下文Context
	protected Activity activity = null;
	// 外观容器对象
	private View totalContainer = null;
	// 初始化完成标记
	private boolean initialized = false;
	private Point screen = null;
	// 是否禁用后退键
	private boolean disableBackKey = false;
	// 出现移除动画
	private int windowAnimation = -1;

	/**
	 * 构造方法,默认宽高填充内容;
	 * @param parent
	 */
	public CustomDialog(Activity parent) {
		activity = parent;
		screen = new Point();
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size in pixels is read once here. Size defaults to WRAP_CONTENT on both axes, so
		// the dialog fits its content unless setSize is called.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen.x = dm.widthPixels;
		screen.y = dm.heightPixels;
		if(size == null){
			size = new Point(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * 检测是否有必备参数
	 * @return true无错误,false有错误
	 */
	private boolean checkParams() {
		return true;
	}

	/** 初始化对话框 */
	public void initialize() {
		AlertDialog.Builder builder = null;
		if (builder == null) {
			builder = new AlertDialog.Builder(activity);
		}
		builder.setMessage("");
		builder.setCustomTitle(null);
		dialog = builder.create();
		dialog.setOwnerActivity(activity);
		if (windowAnimation != -1) {
			dialog.getWindow().setWindowAnimations(windowAnimation);
		}
		// show() makes the AlertDialog run its creation and install its own layout. setContentView
		// further down then replaces that layout instead of being overwritten by it, and hide()
		// keeps the window off screen until the caller shows it.
		dialog.show();
		dialog.hide();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The field is read at key time, so setDisableBackKey works even after the dialog
				// is built; returning true consumes the back key.
				if (disableBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		if (lp != null) {
			lp.dimAmount = maskalpha;
			dialog.getWindow().setAttributes(lp);
		}
		// AlertDialog sets this flag when its own content has no text input, which would keep the
		// soft keyboard away from text fields in the custom layout. Clearing it allows input.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		if (onCancelListener != null) {
			dialog.setOnCancelListener(onCancelListener);
		}
		if(totalContainer == null){
			totalContainer = new LinearLayout(activity);
		}
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Uses the container made by setLayoutId or getDialogContainer if one exists, and
		// otherwise an empty LinearLayout.
		dialog.setContentView(totalContainer,layoutParams);
		setupLocation();
		setupSize();
		initialized = true;
	}

	/**
	 * 设置窗口移出动画 仅当自定义窗口后本方法才有效
	 * @param resId
	 */
	public void setWindowAnimation(int resId) {
		windowAnimation = resId;
		if (windowAnimation != -1) {
			if (dialog != null && dialog.getWindow() != null) {
				dialog.getWindow().setWindowAnimations(windowAnimation);
			}
		}
	}

	/** 显示 PopupDialog */
	public void show() {
		if (!checkParams()) {
			Log.e("Marsor Error", "PopupDialog needs more params to run!");
		} else {
			if (!initialized) {
				initialize();
			}
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	/** 重新设置位置. */
	private void setupLocation() {
		if (dialog != null && dialog.getWindow().getAttributes() != null) {
			if (location == null) {
				location = new Point(0, 0);
			}
			// realLocation is the same Point as location, so centering an axis also writes 0 into
			// the stored Point and into the caller's. When not centered, x and y are offsets from
			// the left and top edges.
			Point realLocation = location;
			int x_aix = Gravity.LEFT;
			if (centerX) {
				x_aix = Gravity.CENTER_HORIZONTAL;
				realLocation.x = 0;
			}
			int y_aix = Gravity.TOP;
			if (centerY) {
				y_aix = Gravity.CENTER_VERTICAL;
				realLocation.y = 0;
			}
			dialog.getWindow().setGravity(x_aix | y_aix);
			dialog.getWindow().getAttributes().x = realLocation.x;
			dialog.getWindow().getAttributes().y = realLocation.y;
		}
	}

	/**
	 * 重新设置大小.
	 */
	private final void setupSize() {
		if (dialog != null && dialog.getWindow().getAttributes() != null) {
			if (size != null) {
				// x and y may be pixel sizes or the WRAP_CONTENT and MATCH_PARENT constants, as
				// the constructor default shows. Before initialize the dialog is null, and the
				// size is applied there instead.
				dialog.getWindow().setLayout(size.x, size.y);
			}
		}
	}


	/**
	 * 设置布局ID.
	 * 
	 * @param layoutId
	 *            布局ID
	 */
	public final void setLayoutId(int layoutId) {
		iLayoutId = layoutId;
		if(iLayoutId!=-1){
			// The inflated root is cast to LinearLayout, so the layout's root element must be a
			// LinearLayout. Passing -1 resets to an empty container.
			totalContainer = (LinearLayout)LayoutInflater.from(activity).inflate(layoutId, null);
		}else{
			totalContainer = new LinearLayout(activity);
		}
	}

	/**
	 * 设置大小.
	 * 
	 * @param size
	 *            大小
	 */
	public final void setSize(Point size) {
		this.size = size;
		setupSize();
	}
	
	public void setSize(int x,int y){
		setSize(new Point(x, y));
	}

	/**
	 * 设置位置.
	 * 
	 * @param location
	 *            位置
	 */
	public final void setLocation(Point location) {
		this.location = location;
		setupLocation();
	}

	/**
	 * 取消监听器.
	 * 
	 * @param onCancelListener
	 *            OnCancelListener
	 */
	public final void setOnCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	/**
	 * 是否居中X.
	 * 
	 * @param centerX
	 *            是否居中
	 */
	public final void setCenterX(boolean centerX) {
		this.centerX = centerX;
	}

	/**
	 * 是否居中Y.
	 * 
	 * @param centerY
	 *            是否居中
	 */
	public final void setCenterY(boolean centerY) {
		this.centerY = centerY;
	}

	/**
	 * 取得弹出窗口.
	 * 
	 * @return 窗口对象
	 */
	public final Dialog getDialog() {
		// Null until the first show or initialize call.
		return initialized ? dialog : null;
	}
	
	public View getDialogContainer(){
		if(totalContainer == null){
			totalContainer = new LinearLayout(activity);
		}
		return totalContainer;
	}

	/**
	 * 取得上下文
	 * 
	 * @return 上下文
	 */
	public final Context getContext() {
		return activity;
	}
	
	/**
	 * 设置遮罩的透明度
	 * @param alpha 透明度
	 */
	public final void setMaskalpha(float alpha){
		maskalpha = alpha;
	}

	public void setDisableBackKey(boolean disableBackKey) {
		this.disableBackKey = disableBackKey;
	}

}
