/*
 * Checks FileUtils on a JUnit temporary folder: deleteFile removes a folder tree and ignores
 * missing targets, and copyFile creates missing parent folders and returns false for a missing
 * source.
 */
package com.solnoro.utis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The attachment folder handling: clearing the cache folder and saving a finished download. */
public class FileUtilsTest {
	/**
	 * The rule gives each test a fresh directory and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deleteFileRemovesFoldersWithTheirContent() throws Exception {
		File root = tmp.newFolder("skyallherefj");
		File unpacked = new File(root, "acht7/doc");
		assertTrue(unpacked.mkdirs());
		Files.write(new File(unpacked, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(root, "b.pdf").toPath(), "b".getBytes());

		// The nested acht7/doc folder holding a file shows that deletion goes through non-empty
		// subfolders; the path carries a trailing slash.
		FileUtils.deleteFile(root.getPath() + "/");
		assertFalse(root.exists());
		// nothing to delete is no error
		FileUtils.deleteFile("");
		// The root is already gone here, so this call and the empty path both check a missing
		// target.
		FileUtils.deleteFile(root.getPath());
	}

	@Test
	public void copyFileCreatesTheTargetFolder() throws Exception {
		File src = tmp.newFile("download.tmp");
		Files.write(src.toPath(), "data".getBytes());
		File dst = new File(tmp.getRoot(), "skyallherefj/acht7/通知.pdf");

		// The folder skyallherefj/acht7 does not exist before this copy.
		assertTrue(FileUtils.copyFile(src.getPath(), dst.getPath()));
		assertEquals("data", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
		assertFalse(FileUtils.copyFile(new File(tmp.getRoot(), "missing").getPath(),
				dst.getPath() + ".2"));
	}
}
