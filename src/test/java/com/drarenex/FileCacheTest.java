/*
 * Checks that FileCache keeps one file per URL directly in the app's cache folder, named by the
 * URL's hashCode in decimal, and that clear deletes every file there.
 */
package com.drarenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileCacheTest extends AppTestCase {

	@Test
	public void fileForEachUrlInTheCacheFolderAndClearEmptiesIt() throws Exception {
		FileCache cache = new FileCache(context());
		String url = "http://m.school-portal.example/photo.jpg";
		File file = cache.getFile(url);
		assertEquals(context().getCacheDir(), file.getParentFile());
		assertEquals(String.valueOf(url.hashCode()), file.getName());
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		// The query string changes the hash and so gives a second file, which lets the test see
		// clear remove more than one file.
		File other = cache.getFile(url + "?size=2");
		Files.write(other.toPath(), new byte[] {4});
		assertTrue(file.exists());
		cache.clear();
		assertFalse(file.exists());
		assertFalse(other.exists());
	}
}
