/*
 * Stand-in for the DownloadTask of the snowdream android-downloader library, which no registry
 * serves. It keeps only the members the app calls.
 */
package com.github.snowdream.android.app;

import android.content.Context;

/**
 * One file to fetch: the URL and the full path of the file to write.
 */
public class DownloadTask {

	private String url;
	private String path;
	/** Set by DownloadManager.stop or delete; the worker checks it between reads. */
	volatile boolean stopped;

	public DownloadTask(Context context) {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
