// Stand-in for the platform's registry of an application: it keeps where the registry file lies.
package gw.config;

import java.net.URL;

public final class Registry {
  private static URL _location;

  private Registry() {
  }

  public static synchronized void setLocation(URL location) {
    _location = location;
  }
}
