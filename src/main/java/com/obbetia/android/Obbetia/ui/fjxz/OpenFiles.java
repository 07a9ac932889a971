/*
 * Each public method pairs a file with one MIME type and passes both to getFileIntent. That method
 * builds the same view intent every time, so only the type differs between them. The caller picks
 * the method from the attachment's extension.
 */
package com.obbetia.android.Obbetia.ui.fjxz;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Builds the ACTION_VIEW intent that opens a downloaded attachment with an app for its type.
 * Callers start it themselves and show a tip when no app takes it.
 */
public class OpenFiles {

	private static Intent getFileIntent(File file, String type) {
		// The intent carries no package, so the system picks an app by scheme and MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK is needed when the intent is started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Uri.fromFile gives a file: uri of the absolute path; the read grant applies to the uri
		// the intent carries.
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	public static Intent getImageFileIntent(File file) {
		return getFileIntent(file, "image/*");
	}

	public static Intent getHtmlFileIntent(File file) {
		return getFileIntent(file, "text/html");
	}

	public static Intent getApkFileIntent(File file) {
		return getFileIntent(file, "application/vnd.android.package-archive");
	}

	public static Intent getAudioFileIntent(File file) {
		return getFileIntent(file, "audio/*");
	}

	public static Intent getVideoFileIntent(File file) {
		return getFileIntent(file, "video/*");
	}

	public static Intent getTextFileIntent(File file) {
		return getFileIntent(file, "text/plain");
	}

	public static Intent getPdfFileIntent(File file) {
		return getFileIntent(file, "application/pdf");
	}

	public static Intent getWordFileIntent(File file) {
		return getFileIntent(file, "application/msword");
	}

	public static Intent getExcelFileIntent(File file) {
		return getFileIntent(file, "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(File file) {
		return getFileIntent(file, "application/vnd.ms-powerpoint");
	}
}
