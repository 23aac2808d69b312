/*
 * Checks that a classpath resource can be copied to a named file in java.io.tmpdir, writing over
 * any file already there, and deleted again by name. It also checks that the resource can be
 * copied to a fresh temporary file with a given prefix and suffix.
 */
package com.dravilio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Test;

public class DravilioUtilsTest {

	@Test
	public void extractsResourcesToTempFilesAndDeletesThem() throws Exception {
		byte[] resource;
		try (InputStream in = getClass().getResourceAsStream("/license.properties")) {
			resource = in.readAllBytes();
		}
		// A file of the same size but other bytes already under the name is written over.
		File named = new File(System.getProperty("java.io.tmpdir"), "dravilio-utils-test.properties");
		Files.write(named.toPath(), new byte[resource.length]);
		// The returned path must be the named file under java.io.tmpdir, and its bytes must now
		// match the resource.
		assertEquals(named.toString(), DravilioUtils.extractResourceToFile("/license.properties", "dravilio-utils-test.properties"));
		assertArrayEquals(resource, Files.readAllBytes(named.toPath()));
		assertTrue(DravilioUtils.deleteFileInTemp("dravilio-utils-test.properties"));
		assertFalse(named.exists());

		// Only the prefix and suffix of the new file's name are fixed; the test deletes this file
		// itself, since no helper deletes it by name.
		File temp = new File(DravilioUtils.extractResourceToTempFile("/license.properties", "dravilio", ".properties"));
		assertTrue(temp.getName().startsWith("dravilio") && temp.getName().endsWith(".properties"));
		assertArrayEquals(resource, Files.readAllBytes(temp.toPath()));
		temp.delete();
	}
}
