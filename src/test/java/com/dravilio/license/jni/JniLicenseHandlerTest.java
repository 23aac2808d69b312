/*
 * Exercises the JNI licence handler against a license.properties that is copied fresh into a
 * temporary folder before each test. ToolRun makes that folder the only place the handler's
 * context class loader can look. savedNumber rereads the file after a run to see which serial
 * number the handler wrote back, and checks that the licence file name was kept as license.crt.
 * One test runs the tool's main and checks its printed version, machine code and two refusals. The
 * other saves a short number, then loads it again in a second handler.
 */
package com.dravilio.license.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravilio.ToolRun;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs on the stand-in of the vendor's licence module (stubs/), which accepts no serial number.
 */
public class JniLicenseHandlerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File properties;

	@Before
	public void copyProperties() throws Exception {
		properties = new File(folder.getRoot(), "license.properties");
		// Copying the resource per test keeps each test's writes to the number from reaching the
		// next one.
		try (InputStream in = getClass().getResourceAsStream("/license.properties")) {
			Files.copy(in, properties.toPath());
		}
	}

	private String savedNumber() throws Exception {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(properties)) {
			prop.load(in);
		}
		assertEquals("license.crt", prop.getProperty("license.file.name"));
		return prop.getProperty("license.sn.number");
	}

	@Test
	public void toolShowsVersionAndMachineCodeAndRefusesTheSavedNumber() throws Exception {
		String printed = ToolRun.run(folder.getRoot(), () -> JniLicenseHandler.main(new String[0]));
		assertTrue(printed, printed.contains("Version: SerialNumberDLL stand-in"));
		// The machine code must be four groups of six upper-case letters or digits joined by
		// hyphens; (?s) lets .* span the other printed lines.
		assertTrue(printed, printed.matches("(?s).*Machine code of local machine: ([A-Z0-9]{6}-){3}[A-Z0-9]{6}\n.*"));
		assertTrue(printed, printed.contains("SN status: Invalid\nError reason: 序列号属性值不存在。"));
		assertTrue(printed, printed.contains("SN status: Invalid\nError reason: 系统硬件变化，需重新注册。"));
		assertEquals("XXXXXX-XXXXXX-XXXXXX-XXXXXX", savedNumber());
	}

	@Test
	public void shortNumberIsSavedAndRejectedBeforeTheModule() throws Exception {
		JniLicenseHandler handler = new JniLicenseHandler();
		ToolRun.run(folder.getRoot(), () -> handler.saveSerialNumber("ABCDEF-GHIJKL"));
		assertEquals("ABCDEF-GHIJKL", savedNumber());
		assertEquals("序列号格式错误，需重新注册。", handler.getReasonMessage());

		// A fresh handler loading the same file reports the same format error and leaves the
		// serial number empty. This shows the short number is refused when loaded as well as when
		// saved.
		JniLicenseHandler loaded = new JniLicenseHandler();
		ToolRun.run(folder.getRoot(), loaded::loadLicenseFile);
		assertFalse(loaded.getLicenseStatus());
		assertEquals("序列号格式错误，需重新注册。", loaded.getReasonMessage());
		assertEquals("", loaded.getSerialNumber());
	}
}
