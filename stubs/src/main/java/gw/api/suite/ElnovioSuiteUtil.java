// Stand-in for the platform's knowledge of the applications of the suite. The platform has it from
// its own configuration, which is not here: the stand-in reads the base URL of each application
// from suite.properties in the application folder, one line <code>.url=<base URL> an application
// (e.g. cc.url=http://127.0.0.1:8080/cc).
package gw.api.suite;

import com.elnovio.modules.path.EnvironmentDetector;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

public final class ElnovioSuiteUtil {
  private ElnovioSuiteUtil() {
  }

  /** The application of the given short code, or null when suite.properties names no URL for it. */
  public static ElnovioProductInfo getProductInfo(String appName) {
    File file = new File(new EnvironmentDetector().getApplicationRootFolder(), "suite.properties");
    Properties properties = new Properties();
    if (file.isFile()) {
      try (Reader reader = Files.newBufferedReader(file.toPath())) {
        properties.load(reader);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    String url = properties.getProperty(appName + ".url");
    return url == null ? null : new ElnovioProductInfo(appName, url.trim().replaceAll("/+$", ""));
  }
}
