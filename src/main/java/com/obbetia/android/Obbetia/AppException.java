/*
 * Logs an uncaught crash with the thread name and package when AppContext.isPrintCrashInfo is set,
 * then passes it to the default handler captured in init. If no handler was captured, it kills the
 * process. init must run first, because it stores the context and installs this singleton.
 */
package com.obbetia.android.Obbetia;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: prints the crash (when AppContext.isPrintCrashInfo)
 * and hands it on to the handler that was installed before.
 */
public class AppException implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "AppException";
	private static AppException instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private AppException() {
	}

	public static AppException getInstance() {
		if (instance == null) {
			instance = new AppException();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping a repeated init keeps mDefaultHandler from pointing at this object, which would
		// make uncaughtException call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (AppContext.isPrintCrashInfo) {
			// mContext is set only by init, so init must have run before a crash reaches this
			// line.
			Log.e(TAG, "crash in " + thread.getName() + " (" + mContext.getPackageName() + ")", ex);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// Killing the process is the only way out when no earlier handler existed to end it.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
