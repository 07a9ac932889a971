/*
 * Reads a whole asset file into memory and decodes it as UTF-8, returning an empty string when
 * opening or reading fails.
 */
package com.solnoro.utis;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource helpers.
 */
public class ResourceUtils {

	/**
	 * The whole asset file as UTF-8 text; "" if it cannot be read.
	 */
	public static String geFileFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding happens only after all bytes are collected, so a multi-byte character split
			// across two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
