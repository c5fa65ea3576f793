// Stands in for the platform's factory of the import schema writer of an application (see
// XSDGeneratorManager).
package com.elnovio.pl.system.exim;

import java.io.File;

public final class XSDGeneratorManagerFactory {
  private XSDGeneratorManagerFactory() {
  }

  /** The writer of the import schema of the application, into deployDir/<app in lower case>/xsd. */
  public static XSDGeneratorManager createXSDGeneratorManager(String appName, String deployDir) {
    return new XSDGeneratorManager(new File(new File(deployDir, appName.toLowerCase()), "xsd"));
  }
}
