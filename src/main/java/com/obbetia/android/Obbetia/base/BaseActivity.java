package com.obbetia.android.Obbetia.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.AppManager;

/**
 * Base of the app's plain activities: registers each one with AppManager and gives subclasses
 * the activity itself as mContext and the application state as mAppContext.
 */
public class BaseActivity extends Activity {
	protected Context mContext;
	protected AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mAppContext = AppContext.getInstance();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
