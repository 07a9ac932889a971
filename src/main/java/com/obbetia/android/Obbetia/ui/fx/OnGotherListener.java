/*
 * Callback with a single onSave method that reports its result as a boolean.
 */
package com.obbetia.android.Obbetia.ui.fx;

public interface OnGotherListener {
	
	public boolean onSave();

}
