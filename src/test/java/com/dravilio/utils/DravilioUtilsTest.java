package com.dravilio.utils;

import static org.junit.Assert.assertArrayEquals;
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
		File named = new File(DravilioUtils.extractResourceToFile("/license.properties", "dravilio-utils-test.properties"));
		assertArrayEquals(resource, Files.readAllBytes(named.toPath()));
		assertTrue(DravilioUtils.deleteFileInTemp("dravilio-utils-test.properties"));
		assertFalse(named.exists());

		File temp = new File(DravilioUtils.extractResourceToTempFile("/license.properties", "dravilio", ".properties"));
		assertTrue(temp.getName().startsWith("dravilio") && temp.getName().endsWith(".properties"));
		assertArrayEquals(resource, Files.readAllBytes(temp.toPath()));
		temp.delete();
	}
}
