package com.obbetia.android.Obbetia.wight;

import android.content.Context;

import com.obbetia.allhere.R;

/**
 * Asks, when the approval amount was left empty, whether the final amount shall be the requested
 * amount (text fixed in spje_dialog_layout). The buttons only notify the listener.
 */
public class SpjeDialog extends ExitDialog {

	public SpjeDialog(Context context, int theme) {
		super(context, theme, R.layout.spje_dialog_layout);
	}

	/** The name SpDetailActivity imports for the listener. */
	public interface QuitDialogListener extends ExitDialog.QuitDialogListener {
	}
}
