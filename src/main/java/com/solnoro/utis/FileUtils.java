package com.solnoro.utis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * Deletes a file, or a folder with everything in it. A blank or missing path counts as done.
	 */
	public static boolean deleteFile(String path) {
		if (StringUtils.isBlank(path)) {
			return true;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		if (!file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Copies src to dst, creating dst's folder; true on success.
	 */
	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dstFile = new File(dst);
			File parent = dstFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dstFile);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean isFolderExist(String path) {
		if (StringUtils.isBlank(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

	public static boolean isFileExist(String path) {
		if (StringUtils.isBlank(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isFile();
	}

	/**
	 * Size for display, e.g. 512B, 12.30KB, 1.20MB, 2.00GB.
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/**
	 * The last segment of the path.
	 */
	public static String getFileName(String path) {
		if (StringUtils.isEmpty(path)) {
			return path;
		}
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/**
	 * Length in bytes; 0 when the file is missing.
	 */
	public static long getFileSize(String path) {
		if (StringUtils.isBlank(path)) {
			return 0;
		}
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}
}
