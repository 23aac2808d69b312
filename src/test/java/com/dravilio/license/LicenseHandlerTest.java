/*
 * Checks that the licence handler refuses a licence and reports why. Each case writes a
 * license.properties into a temporary folder and loads it through ToolRun, so that folder is the
 * only thing the handler's context class loader can see. The load helper asserts the refused state
 * after every load, and each test then compares the reason message: a certificate that fails
 * verification, the embedded root certificate that verifies but has expired, and properties with
 * no file name. One more test runs main with no folder and checks its printed report.
 */
package com.dravilio.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravilio.ToolRun;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * No valid licence file can be made here (it needs the vendor's root key): only the refusing paths.
 */
public class LicenseHandlerTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private LicenseHandler load(String properties) throws Exception
  {
    Files.write(new File(folder.getRoot(), "license.properties").toPath(),
        properties.getBytes(StandardCharsets.ISO_8859_1));
    // Every load is expected to end refused, with no expiry date set, so each test only has to
    // check the reason message.
    LicenseHandler handler = new LicenseHandler();
    ToolRun.run(folder.getRoot(), handler::loadLicenseFile);
    assertFalse(handler.getLicenseStatus());
    assertNull(handler.getExpireDate());
    return handler;
  }

  @Test
  public void toolReportsTheMissingLicenceFile() throws Exception
  {
    // With a null folder the context class loader is left as it is, so no license.properties
    // written by this test is in reach. The expected text is the three lines the tool prints in
    // that order.
    String printed = ToolRun.run(null, () -> LicenseHandler.main(new String[0]));
    assertTrue(printed, printed.contains("License is not initialized.\n"
        + "License file is NOT valid!\nLicense file is not exist.\n"));
  }

  @Test
  public void certificateNotSignedByTheRootFailsVerification() throws Exception
  {
    try (InputStream in = getClass().getResourceAsStream("not-root.crt"))
    {
      Files.copy(in, new File(folder.getRoot(), "not-root.crt").toPath());
    }
    // Backslashes in a Windows path are doubled because a properties file reads a single backslash
    // as an escape.
    LicenseHandler handler = load("license.file.name=not-root.crt\nlicense.file.folder="
        + folder.getRoot().getPath().replace("\\", "\\\\") + "\n");
    assertEquals("License verification is failed.", handler.getReasonMessage());
  }

  @Test
  public void rootCertificateOnTheClasspathVerifiesAndIsExpired() throws Exception
  {
    // Reflection reads the private root certificate text. Written out as a file, it passes
    // verification but is already past its validity, as the assertion shows.
    Field root = LicenseHandler.class.getDeclaredField("ROOT_LICENSE_FILE_CONTENT");
    root.setAccessible(true);
    Files.write(new File(folder.getRoot(), "root.crt").toPath(),
        ((String) root.get(null)).getBytes(StandardCharsets.US_ASCII));
    LicenseHandler handler = load("license.file.name=root.crt\n");
    assertEquals("License file is expired.", handler.getReasonMessage());
  }

  @Test
  public void propertiesWithoutFileNameFailInit() throws Exception
  {
    // A folder entry without license.file.name is enough to make initialization fail.
    LicenseHandler handler = load("license.file.folder=.\n");
    assertEquals("License initialization failed.", handler.getReasonMessage());
  }
}
