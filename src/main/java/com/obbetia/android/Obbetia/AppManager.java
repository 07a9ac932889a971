package com.obbetia.android.Obbetia;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the open activities (BaseActivity registers itself), so screens can be closed by
 * instance or by class and the whole app can be left at once.
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes the given activity even if it was never added (ModuleMainActivity is no
	 * BaseActivity).
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every tracked activity of this class.
	 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * Closes every tracked activity and ends the process.
	 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.peek());
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
