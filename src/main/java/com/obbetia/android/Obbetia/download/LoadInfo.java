package com.obbetia.android.Obbetia.download;

/**
 * Size of a download and the bytes already stored; a negative size means unknown.
 */
public class LoadInfo {
	private int fileSize;
	private int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
