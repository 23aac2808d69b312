/*
 * Decides whether a license is valid by checking an X.509 certificate file against a root
 * certificate embedded in the class, then checking its validity dates. loadLicenseFile drives the
 * work: it finds the file through license.properties on the context class loader, parses the
 * embedded root, then calls verifyLicenseFile and checkExpiration in that order. Those steps share
 * state through fields: the file path, the parsed certificates, the status flag, the reason text
 * and the expiry date. Callers read the outcome through the getters, and main runs the whole flow
 * as a command-line check.
 */
package com.dravilio.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

public class LicenseHandler
{

  /**
   * PEM text of the root certificate, parsed on each load; only its public key is used, to check
   * the license certificate's signature.
   */
  private static final String ROOT_LICENSE_FILE_CONTENT = "-----BEGIN CERTIFICATE-----\n" +
  "MIIF0DCCA7igAwIBAgIJAIVHwZ6N6YutMA0GCSqGSIb3DQEBBQUAME4xCzAJBgNV\n" +
  "BAYTAkNOMRAwDgYDVQQIEwdTaWNodWFuMRAwDgYDVQQHEwdDaGVuZ2R1MRswGQYD\n" +
  "VQQKExJQdWJsaWMgQ29tcGFueSBMdGQwHhcNMTAwODIyMTQwNTQyWhcNMTAwOTIx\n" +
  "MTQwNTQyWjBOMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHU2ljaHVhbjEQMA4GA1UE\n" +
  "BxMHQ2hlbmdkdTEbMBkGA1UEChMSUHVibGljIENvbXBhbnkgTHRkMIICIjANBgkq\n" +
  "hkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAoTOu5ohTAxo/MnYneS1VzgV/f+l3UWqe\n" +
  "ezBmXZ56bvNNU7xc6BFc1AFMPQ3BIqXEGiEPV89Fysq7+oHRxUqp8KopGoK3P0Aa\n" +
  "rHNGNiyrrPKdYKcVMlWO6qjJGBlkAVhBxCHtkiNrCF2449L01CsFjE5nUwg8vu9I\n" +
  "97t74nHU6rDtE0hCOHO2hDk82JshZuWyHle7recHMK/3Dh4S0HypXc3ZzjoQ/2eC\n" +
  "kKk96g62udwDwZCVtsV+gtNq6UJCh382FbZIwDylLxIYpDo9Ze7mh9M5M31h05cf\n" +
  "Aj7MhsfMqYdToxNxquHny04/sd10w1r2X5tZ7gPggMNeEo78DyMvw2URU3BkYvGt\n" +
  "s6VmbdJEB28zMXaqA7AR8i/RQRXTfIoJkqgsaM9sLPjh3YxpHbvg+jgVDSdEk8mE\n" +
  "Qy0V/3djZbouzgaD87nhPoHmKF4YHArLww1lzKtD2hIXm8HonFYC2WgwcSsFYEuR\n" +
  "l7NVRubejSSO7hZv5mYu8CKvjAFGWdgxIa3TJalEoxRyWgatESYgh0/hnYlO6ymF\n" +
  "Hi52YpO90DBG+kl+lPa3NC5XYUtUFNvNo0UD4zuOSWTqkq9sEgj4q+9zOCxxFo2I\n" +
  "Yo9RpkCOA3W//xc833QwoY24IHlMO+rDo5KX2Qu63ILg19CYm27XA3vhP0voW39Q\n" +
  "MxjSRyCSQecCAwEAAaOBsDCBrTAdBgNVHQ4EFgQUEmZ5wnRlUobDIOhIgIE6WcxG\n" +
  "W0kwfgYDVR0jBHcwdYAUEmZ5wnRlUobDIOhIgIE6WcxGW0mhUqRQME4xCzAJBgNV\n" +
  "BAYTAkNOMRAwDgYDVQQIEwdTaWNodWFuMRAwDgYDVQQHEwdDaGVuZ2R1MRswGQYD\n" +
  "VQQKExJQdWJsaWMgQ29tcGFueSBMdGSCCQCFR8GejemLrTAMBgNVHRMEBTADAQH/\n" +
  "MA0GCSqGSIb3DQEBBQUAA4ICAQAUyHL2mcmgyV65hQ/7jrgI5OdXQDOOBnaB4n2L\n" +
  "Qr136Fs0LkvMWTSeYLLI2pM+y7y3Y9OpiJ6RFFbCAFsXkcbGSS/iriDSvB5n2HEi\n" +
  "gJO+cM5WLwMWL0InXSs236/vC/ECQLo/YtiaG3LuVphBqyVIc/e9Kje33+iapsJJ\n" +
  "Zd4lcOsJO7cDsRZ8HVxnt5Ix5uN1zIkE4JZsBhDkEAeMH5EySHLQqnwLfgUl6B0S\n" +
  "WR5xG/2KjXdNY5cw+obzyp/fSW+iB0mAYpA5Fj5D1Gf6VH5px1m4FTSv5TvkeIpR\n" +
  "rec6mwbcQlghOFiyiwZYX51J5rRjpe8YDpn890V4jCWkrQhlXsp47dwptR/15OIe\n" +
  "xcNcHJU7TcNOw6LMnxXcbon1V8f5iCD6AFAoCz5NLQ1Nt2oXZoeyOpb7eQ0u+av1\n" +
  "SSlH/NFzwCQvuTTufRG0VKP87vnPeKK4gr950zpQ/n32V0f3a2yhaN3OjLBrxbTg\n" +
  "W8xbb3J5HW0+Sv+qjuX8nGCv8+uz3wYErSik6EAbHdzM1XFnRAhI70STFbWKstml\n" +
  "eQUiN92cbY5pxW84NHXrQivsrNK90UM8R+ezRtRJHXHLvpNkd+xMyjOdR592TEfi\n" +
  "BI7bPy/M5CBKQPVwKVapr1zq/pwwubxBrIMMuWHfXP0tWfXl/41PkE/dhl0z3bve\n" +
  "hGQ91g==\n" +
  "-----END CERTIFICATE-----\n";

  private static final String REASON_SUCCESS = "License is valid.";

  private static final String REASON_NOT_INIT = "License is not initialized.";

  private static final String REASON_INIT_FAIL = "License initialization failed.";

  private static final String REASON_NOT_EXIST = "License file is not exist.";

  private static final String REASON_VERIFY_FAIL = "License verification is failed.";

  private static final String REASON_LICENSE_EXPIRE = "License file is expired.";

  private static final String LICENSE_PROPERTIES_NAME = "license.properties";

  private static final String LICENSE_FILE_FOLDER_KEY = "license.file.folder";

  private static final String LICENSE_FILE_NAME_KEY = "license.file.name";

  /**
   * Set to true only at the end of loadLicenseFile, after every check has passed.
   */
  private boolean isLicenseValid = false;

  /**
   * Holds one of the REASON_* texts describing the latest outcome, so callers can tell why the
   * status is false.
   */
  private String reasonMessage = null;

  private String licenseFilePath = null;

  private X509Certificate licenseCert = null;

  private X509Certificate rootCert = null;

  /**
   * Stays null until checkExpiration succeeds, so callers should read it only when the status is
   * true.
   */
  private Date expireDate = null;

  // singleton
  private static LicenseHandler instance = null;

  /**
   * Synchronized so concurrent first calls share one instance, although the public constructor
   * still allows other instances.
   */
  public static synchronized LicenseHandler getInstance()
  {

    if (null == instance)
    {
      instance = new LicenseHandler();
    }
    return instance;
  }

  /**
   * Starts in the not-initialized state until loadLicenseFile is called.
   */
  public LicenseHandler()
  {
    isLicenseValid = false;
    reasonMessage = REASON_NOT_INIT;
  }

  public boolean getLicenseStatus()
  {
    return isLicenseValid;
  }

  public String getReasonMessage()
  {
    return reasonMessage;
  }

  public Date getExpireDate()
  {
    return expireDate;
  }

  /**
   * Configuration or root-parsing errors, and unexpected errors while checking the file, set a
   * reason and are rethrown. A missing file, a failed signature check or dates outside the
   * validity range set a reason and return normally, leaving the status false.
   */
  public void loadLicenseFile() throws Exception
  {

    // Read properties and set the license file path
    String pathLicenseFile = null;
    String licenseFileName = null;
    Properties props = new Properties();
    try
    {
      // If license.properties is not on the classpath, the stream is null and Properties.load
      // throws NullPointerException, which the catch below turns into the init-failure reason.
      props.load(Thread.currentThread().getContextClassLoader()
          .getResourceAsStream(LICENSE_PROPERTIES_NAME));
      licenseFileName = props.getProperty(LICENSE_FILE_NAME_KEY);
      if (null == licenseFileName)
      {
        reasonMessage = REASON_INIT_FAIL;
        return;
      }

      String folder = props.getProperty(LICENSE_FILE_FOLDER_KEY);
      if (null == folder)
      {
        // With no folder configured, the file is looked up as a classpath resource, and its URL
        // path is decoded so that escapes such as %20 become real characters.
        pathLicenseFile = URLDecoder
                .decode(Thread.currentThread().getContextClassLoader()
                    .getResource(licenseFileName).getPath(), "utf-8");
      }
      else
      {
        // For example, folder "/opt/app" and name "lic.crt" give "/opt/app/lic.crt" on Unix.
        pathLicenseFile = folder + File.separator + licenseFileName;
      }
    }
    catch (Exception e)
    {
      reasonMessage = REASON_INIT_FAIL;
      e.printStackTrace();
      throw e;
    }

    // Retrieve root certificate and save as the rootCert member
    try
    {
      // The root must be parsed before verifyLicenseFile runs, because that method reads
      // rootCert's public key.
      CertificateFactory tyCertificateFactory = CertificateFactory
          .getInstance("X.509");
      InputStream in = new ByteArrayInputStream(
          ROOT_LICENSE_FILE_CONTENT.getBytes());
      rootCert = (X509Certificate) tyCertificateFactory
          .generateCertificate(in);
      in.close();
    }
    catch (Exception e)
    {
      reasonMessage = REASON_INIT_FAIL;
      e.printStackTrace();
      throw e;
    }

    // Verify the license data and check expiration date
    try
    {
      // A missing file is reported through the reason text rather than an exception.
      File fileLicense = new File(pathLicenseFile);
      if (!fileLicense.exists())
      {
        reasonMessage = REASON_NOT_EXIST;
        return;
      }
      // verifyLicenseFile reads the file from this field, so it must be set before that call.
      licenseFilePath = new String(pathLicenseFile);
      // Each helper sets its own reason on failure, so returning early here leaves that reason in
      // place.
      if (!verifyLicenseFile())
      {
        return;
      }
      if (!checkExpiration())
      {
        return;
      }
    }
    catch (Exception e)
    {
      reasonMessage = REASON_VERIFY_FAIL;
      e.printStackTrace();
      throw e;
    }

    // License file is all right
    isLicenseValid = true;
    reasonMessage = REASON_SUCCESS;
  }

  /**
   * Parses the license file as an X.509 certificate into licenseCert, then checks that it was
   * signed with the root's private key. Any failure sets the verification reason and returns false
   * instead of throwing.
   */
  private boolean verifyLicenseFile()
  {
    // Turn license file into certificate
    try
    {
      CertificateFactory tyCertificateFactory = CertificateFactory
          .getInstance("X.509");
      FileInputStream in = new FileInputStream(licenseFilePath);
      licenseCert = (X509Certificate) tyCertificateFactory
          .generateCertificate(in);
      in.close();
    }
    catch (Exception e)
    {
      reasonMessage = REASON_VERIFY_FAIL;
      e.printStackTrace();
      return false;
    }

    // Verify the license certificate using the root certificate's
    // public key
    PublicKey publicKey = rootCert.getPublicKey();
    try
    {
      // Throws if the signature does not match the root's key, which rejects certificates signed
      // by any other authority.
      licenseCert.verify(publicKey);
    }
    catch (Exception e)
    {
      reasonMessage = REASON_VERIFY_FAIL;
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Relies on licenseCert having been set by a successful verifyLicenseFile call.
   */
  private boolean checkExpiration()
  {
    // Make sure the current date is within its validating date range
    try
    {
      Date nowTime = new Date();
      // Throws if the current time is after notAfter or before notBefore.
      licenseCert.checkValidity(nowTime);
    }
    catch (CertificateExpiredException ce)
    {
      reasonMessage = REASON_LICENSE_EXPIRE;
      ce.printStackTrace();
      return false;
    }
    catch (CertificateNotYetValidException cn)
    {
      // A certificate whose start date is still in the future is reported as a verification
      // failure, not as expired.
      reasonMessage = REASON_VERIFY_FAIL;
      cn.printStackTrace();
      return false;
    }
    catch (Exception e)
    {
      reasonMessage = REASON_VERIFY_FAIL;
      e.printStackTrace();
      return false;
    }

    // The license is within the date range
    expireDate = licenseCert.getNotAfter();
    // expireDate is taken from notAfter only once the dates have been checked, so it is never set
    // for an expired license.
    return true;
  }

  /**
   * Prints the initial not-initialized reason first, then loads the license and reports the
   * outcome; exceptions are printed so the status message is still shown.
   */
  public static void main(String[] args)
  {
    System.out
        .println("License verification tool, Copyright (C) vendor.example.");
    LicenseHandler tyLicenseHandler = LicenseHandler.getInstance();
    System.out.println(tyLicenseHandler.getReasonMessage());
    try
    {
      tyLicenseHandler.loadLicenseFile();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The expiry date is read only on success, where checkExpiration has set it to a non-null
    // value.
    if (tyLicenseHandler.getLicenseStatus())
    {
      System.out.println("License file is valid!");
      System.out.println("License file will exire at "
          + tyLicenseHandler.getExpireDate().toString());
    }
    else
    {
      System.out.println("License file is NOT valid!");
      System.out.println(tyLicenseHandler.getReasonMessage());
    }
  }

}
