package com.obbetia.android.Obbetia.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that gives up its focus when the back key closes the soft keyboard, so its focus
 * listener runs as if the user had left the field.
 */
public class EditTextPreIme extends EditText {

	public EditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			clearFocus();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
