/*
 * Stand-in for the DownloadListener of the snowdream android-downloader library, which no registry
 * serves. It keeps only the callbacks the app overrides; every one does nothing here.
 */
package com.github.snowdream.android.app;

/**
 * Callbacks of one download, all delivered on the main thread. Progress is the percentage done
 * (0-100); Result is the DownloadTask.
 */
public abstract class DownloadListener<Progress, Result> {

	public void onAdd(Result task) {
	}

	public void onDelete(Result task) {
	}

	public void onStop(Result task) {
	}

	public void onStart() {
	}

	public void onProgressUpdate(Progress... values) {
	}

	public void onSuccess(Result task) {
	}

	public void onCancelled() {
	}

	public void onError(Throwable error) {
	}

	public void onFinish() {
	}
}
