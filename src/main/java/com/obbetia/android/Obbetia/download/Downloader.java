package com.obbetia.android.Obbetia.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obbetia.android.Obbetia.download.Dao.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads url into localFile with threadCount threads, each fetching its own byte range (one
 * thread for the whole body when the server gives no length). Progress goes to the handler:
 * what=1 with arg1 = bytes of the latest chunk and obj = the url, what=2 when every range is done,
 * what=99 on an error.
 */
public class Downloader {
	private static final int INIT = 1, DOWNLOADING = 2;
	private String urlstr;
	private String localFile;
	private String saveDir;
	private int threadCount;
	private Handler mHandler;
	private Dao dao;
	private List<DownloadInfo> infos;
	private boolean resumable;
	private volatile int state = INIT;

	public Downloader(String urlstr, String localFile, int threadCount, Context context, Handler mHandler,
			String saveDir) {
		this.urlstr = urlstr;
		this.localFile = localFile;
		this.threadCount = threadCount;
		this.mHandler = mHandler;
		this.saveDir = saveDir;
		this.dao = Dao.getInstance(context);
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * Reads the stored ranges of an earlier try of this url, or else asks the server for the
	 * length, creates the file and splits it into ranges. fileSize is reported as the size when
	 * the server gives none. Runs network and database work: call it off the main thread.
	 */
	public LoadInfo getDownloaderInfors(int fileSize) {
		resumable = true;
		if (dao.isHasInfors(urlstr) && new File(localFile).exists()) {
			infos = dao.getInfos(urlstr);
			int size = 0, complete = 0;
			for (DownloadInfo info : infos) {
				size += info.endPos - info.startPos + 1;
				complete += info.compeleteSize;
			}
			return new LoadInfo(size, complete);
		}
		dao.delete(urlstr);
		infos = new ArrayList<DownloadInfo>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("HEAD");
			int length = conn.getContentLength();
			conn.disconnect();
			new File(saveDir).mkdirs();
			RandomAccessFile file = new RandomAccessFile(localFile, "rw");
			file.setLength(Math.max(length, 0));
			file.close();
			if (length <= 0) {
				resumable = false;
				infos.add(new DownloadInfo(0, 0, -1, 0, urlstr));
				return new LoadInfo(fileSize, 0);
			}
			int range = length / threadCount;
			for (int i = 0; i < threadCount; i++) {
				int end = i == threadCount - 1 ? length - 1 : (i + 1) * range - 1;
				infos.add(new DownloadInfo(i, i * range, end, 0, urlstr));
			}
			dao.saveInfos(infos);
			return new LoadInfo(length, 0);
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(99);
			return null;
		}
	}

	/**
	 * Starts one thread per range that is not yet complete; returns at once.
	 */
	public void download() {
		if (infos == null || state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		final AtomicInteger running = new AtomicInteger(infos.size());
		for (final DownloadInfo info : infos) {
			new Thread() {
				@Override
				public void run() {
					boolean ok = fetch(info);
					if (!ok) {
						state = INIT;
						mHandler.sendEmptyMessage(99);
					} else if (running.decrementAndGet() == 0 && state == DOWNLOADING) {
						state = INIT;
						mHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		}
	}

	private boolean fetch(DownloadInfo info) {
		if (info.endPos >= 0 && info.startPos + info.compeleteSize > info.endPos) {
			return true;
		}
		HttpURLConnection conn = null;
		RandomAccessFile file = null;
		try {
			conn = (HttpURLConnection) new URL(urlstr).openConnection();
			conn.setConnectTimeout(5000);
			if (info.endPos >= 0) {
				conn.setRequestProperty("Range", "bytes=" + (info.startPos + info.compeleteSize) + "-" + info.endPos);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					return false;
				}
			} else if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			file = new RandomAccessFile(localFile, "rw");
			file.seek(info.startPos + info.compeleteSize);
			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) != -1 && state == DOWNLOADING) {
				file.write(buffer, 0, length);
				info.compeleteSize += length;
				if (resumable) {
					dao.updataInfos(info.threadId, info.compeleteSize, urlstr);
				}
				Message message = Message.obtain(mHandler, 1, length, 0, urlstr);
				mHandler.sendMessage(message);
			}
			is.close();
			return state == DOWNLOADING;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
