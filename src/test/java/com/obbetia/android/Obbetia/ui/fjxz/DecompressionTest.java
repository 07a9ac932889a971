package com.obbetia.android.Obbetia.ui.fjxz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The seeded attachments unpack into the folder FjxjDialog names (archive path with the ending
 * replaced by "/"), each entry inside that folder.
 */
public class DecompressionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unpacksTheSeededZipAndRarIntoTheirFolders() throws Exception {
		File zipDir = new File(tmp.getRoot(), "放假安排");
		new Decompression().unzip("stubs/server/files/fj/放假安排.zip", zipDir.getPath() + "/");
		assertArrayEquals(new String[] { "holiday.txt" }, zipDir.list());
		assertTrue(Files.size(new File(zipDir, "holiday.txt").toPath()) == 126);

		File rarDir = new File(tmp.getRoot(), "产品资料");
		new Decompression().unrar("stubs/server/files/fj/产品资料.rar", rarDir.getPath() + "/");
		// inside the folder, not "产品资料readme.txt" beside it
		assertEquals(2, tmp.getRoot().list().length);
		assertArrayEquals(new String[] { "readme.txt" }, rarDir.list());
		assertEquals(89, new File(rarDir, "readme.txt").length());
	}
}
