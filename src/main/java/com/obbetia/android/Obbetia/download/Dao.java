/*
 * Keeps one SQLite row per download thread in download.db: url, thread id, inclusive start and end
 * byte, and bytes written so far. Downloader saves the split ranges once, updates compelete_size
 * after each chunk, and reads the rows back to resume. Each method is synchronized on the
 * singleton, so the download threads' updates run one at a time.
 */
package com.obbetia.android.Obbetia.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores, per url, the byte range of each download thread and how much of it is written, so a
 * broken download goes on where it stopped.
 */
public class Dao extends SQLiteOpenHelper {
	private static Dao instance;

	private Dao(Context context) {
		// Version 1 with an empty onUpgrade, so a changed schema would need both the version and
		// onUpgrade changed.
		super(context, "download.db", null, 1);
	}

	public static synchronized Dao getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that the singleton, which lives for the process,
			// holds no activity.
			instance = new Dao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download_info(_id integer primary key autoincrement, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer, url char)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	synchronized boolean isHasInfors(String url) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select count(*) from download_info where url=?", new String[] { url });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		// Any stored row for url counts, however complete it is.
		return count > 0;
	}

	/**
	 * Inserts without checking for existing rows, so each call adds a full set; Downloader first
	 * clears url with delete before saving a new split.
	 */
	synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = getWritableDatabase();
		for (DownloadInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("thread_id", info.threadId);
			values.put("start_pos", info.startPos);
			values.put("end_pos", info.endPos);
			values.put("compelete_size", info.compeleteSize);
			values.put("url", info.url);
			db.insert("download_info", null, values);
		}
	}

	synchronized List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select thread_id, start_pos, end_pos, compelete_size from download_info where url=?",
				new String[] { url });
		while (cursor.moveToNext()) {
			// Column indexes follow the select list: thread_id, start_pos, end_pos,
			// compelete_size.
			list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
					cursor.getInt(3), url));
		}
		cursor.close();
		return list;
	}

	synchronized void updataInfos(int threadId, int compeleteSize, String url) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", compeleteSize);
		// The row is found by both thread_id and url, because thread ids start at 0 for every url.
		getWritableDatabase().update("download_info", values, "thread_id=? and url=?",
				new String[] { String.valueOf(threadId), url });
	}

	/** Forgets the stored ranges of url (after it has been fully downloaded). */
	public synchronized void delete(String url) {
		getWritableDatabase().delete("download_info", "url=?", new String[] { url });
	}

	/**
	 * endPos is inclusive and a thread resumes at startPos + compeleteSize: with startPos 1000 and
	 * compeleteSize 250, the next request starts at byte 1250; endPos -1 marks a body of unknown
	 * length.
	 */
	static class DownloadInfo {
		int threadId;
		int startPos;
		int endPos;
		int compeleteSize;
		String url;

		DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.url = url;
		}
	}
}
