package com.obbetia.android.Obbetia.ui.fjxz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded rar or zip attachment into a folder, which is created when missing. Entries
 * whose path leads outside that folder are skipped. Failures are thrown to the caller.
 */
public class Decompression {

	/**
	 * RAR archives go through UnRARTools.
	 */
	public void unrar(String rarFile, String destDir) throws Exception {
		File dest = new File(destDir);
		dest.mkdirs();
		new UnRARTools().unrar(new File(rarFile), dest);
	}

	/**
	 * Entry names are read as UTF-8; an archive whose names are not valid UTF-8 (refused from
	 * Android 7 on) is read again as GBK, the usual charset of archives made on Chinese Windows.
	 */
	public void unzip(String zipFile, String destDir) throws Exception {
		File dest = new File(destDir);
		dest.mkdirs();
		try {
			unzip(new ZipFile(zipFile), dest);
		} catch (IllegalArgumentException e) {
			unzip(new ZipFile(zipFile, Charset.forName("GBK")), dest);
		}
	}

	private void unzip(ZipFile zip, File dest) throws IOException {
		try {
			String base = dest.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName().replace('\\', '/'));
				if (!out.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						os.write(buf, 0, len);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
