// Stand-in for the platform's version information. It is read from the application folder's
// version.properties: app.name, app.code (the short code of the product, e.g. cc), app.version,
// app.release, customer.version and platform.version; a value that is not there is null.
package com.elnovio.pl.system.server;

import com.elnovio.modules.path.EnvironmentDetector;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

public final class Version {
  private Version() {
  }

  public static String getAppName() {
    return read("app.name");
  }

  /** The application's short code, e.g. "cc". */
  public static String getAppCode() {
    return read("app.code");
  }

  public static String getAppVersion() {
    return read("app.version");
  }

  public static String getAppRelease() {
    return read("app.release");
  }

  public static String getCustomerVersion() {
    return read("customer.version");
  }

  public static String getPlatformVersion() {
    return read("platform.version");
  }

  private static String read(String key) {
    return readVersionProperties().getProperty(key);
  }

  /** The application folder's version.properties; empty when there is none. */
  static Properties readVersionProperties() {
    File file = new File(new EnvironmentDetector().getApplicationRootFolder(), "version.properties");
    Properties properties = new Properties();
    if (file.isFile()) {
      try (Reader reader = Files.newBufferedReader(file.toPath())) {
        properties.load(reader);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return properties;
  }
}
