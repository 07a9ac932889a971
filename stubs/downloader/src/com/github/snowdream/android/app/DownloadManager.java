/*
 * Stand-in for the DownloadManager of the snowdream android-downloader library, which no registry
 * serves. It keeps only the members the app calls: one plain HTTP GET per task on a worker thread,
 * with the listener called back on the main thread.
 */
package com.github.snowdream.android.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadManager(Context context) {
	}

	public void add(DownloadTask task, DownloadListener<Integer, DownloadTask> listener) {
		if (listener != null) {
			post(listener, Event.ADD, task, null);
		}
	}

	/**
	 * Fetches task's URL into task's path (its folder is created). Any earlier file there is
	 * replaced. A reply other than 200 counts as an error.
	 */
	public boolean start(final DownloadTask task, final DownloadListener<Integer, DownloadTask> listener) {
		task.stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(listener, Event.START, task, null);
				try {
					if (download(task, listener)) {
						post(listener, Event.SUCCESS, task, null);
					} else {
						post(listener, Event.STOP, task, null);
					}
				} catch (Exception e) {
					post(listener, Event.ERROR, task, e);
				}
				post(listener, Event.FINISH, task, null);
			}
		}, "download").start();
		return true;
	}

	/**
	 * Stops the task's download after the current read; its listener then gets onStop.
	 */
	public void stop(DownloadTask task, DownloadListener<Integer, DownloadTask> listener) {
		if (task != null) {
			task.stopped = true;
		}
	}

	/**
	 * Stops the task and removes its file.
	 */
	public void delete(DownloadTask task, DownloadListener<Integer, DownloadTask> listener) {
		if (task == null) {
			return;
		}
		task.stopped = true;
		if (task.getPath() != null) {
			new File(task.getPath()).delete();
		}
		if (listener != null) {
			post(listener, Event.DELETE, task, null);
		}
	}

	/**
	 * Returns false when stopped before the end.
	 */
	private boolean download(DownloadTask task, DownloadListener<Integer, DownloadTask> listener)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + task.getUrl());
			}
			long total = conn.getContentLength();
			File file = new File(task.getPath());
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			int percent = -1;
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buf)) != -1) {
					if (task.stopped) {
						return false;
					}
					out.write(buf, 0, len);
					done += len;
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					if (now != percent) {
						percent = now;
						post(listener, Event.PROGRESS, task, Integer.valueOf(now));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (percent != 100) {
				post(listener, Event.PROGRESS, task, Integer.valueOf(100));
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private enum Event {
		ADD, START, PROGRESS, SUCCESS, STOP, DELETE, ERROR, FINISH
	}

	private void post(final DownloadListener<Integer, DownloadTask> listener, final Event event,
			final DownloadTask task, final Object value) {
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (event) {
				case ADD:
					listener.onAdd(task);
					break;
				case START:
					listener.onStart();
					break;
				case PROGRESS:
					listener.onProgressUpdate((Integer) value);
					break;
				case SUCCESS:
					listener.onSuccess(task);
					break;
				case STOP:
					listener.onStop(task);
					break;
				case DELETE:
					listener.onDelete(task);
					break;
				case ERROR:
					listener.onError((Throwable) value);
					break;
				case FINISH:
					listener.onFinish();
					break;
				}
			}
		});
	}
}
