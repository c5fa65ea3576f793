/*
 * Registry mapping for app name "ab" that leaves both app-file hooks empty and passes withTest to
 * its superclass.
 */
package com.elnovio.tools.registry;

public class ABRegistryMapping extends PlatformRegistryMapping {
   public ABRegistryMapping(boolean withTest) {
        super(withTest);
    }

  protected String getAppName() {
    return "ab";
  }

  public void addAppFiles() {}

  public void addAppTestFiles() {}
}
