package com.solnoro.wight;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.allhere.R;

/**
 * Toast with an icon and a message (R.layout.tips_toast_view); one instance may be reused with a
 * new icon and text.
 */
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText_2(Context context, CharSequence text, int duration) {
		Context app = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		TipsToast result = new TipsToast(app);
		View v = LayoutInflater.from(app).inflate(R.layout.tips_toast_view, null);
		((TextView) v.findViewById(R.id.tips_msg)).setText(text);
		result.setView(v);
		result.setGravity(Gravity.CENTER, 0, 0);
		result.setDuration(duration);
		return result;
	}

	public void setIcon(int iconResId) {
		ImageView iv = (ImageView) getView().findViewById(R.id.tips_icon);
		iv.setImageResource(iconResId);
	}

	/**
	 * Toast.setText only works for toasts made by Toast.makeText, so the message view is set here.
	 */
	@Override
	public void setText(CharSequence s) {
		TextView tv = (TextView) getView().findViewById(R.id.tips_msg);
		tv.setText(s);
	}
}
