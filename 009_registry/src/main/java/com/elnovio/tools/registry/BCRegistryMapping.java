/*
 * Supplies the inherited platform registry mapping with the "bc" application's config directories
 * and registers no test files.
 */
package com.elnovio.tools.registry;

public class BCRegistryMapping extends PlatformRegistryMapping {

  public BCRegistryMapping(final boolean withTest) {
    super(withTest);
  }

  @Override
  protected String getAppName() {
    return "bc";
  }

  @Override
  public void addAppFiles() {
    addAppConfigDirectoryMapper("accounting");
    addAppConfigDirectoryMapper("delinquency");
    addAppConfigDirectoryMapper("workflow");
    // Workflow is mapped twice, once from the app config and once from the platform config.
    addPlatformConfigDirectoryMapper("workflow");
  }

  /**
   * Empty, so this application adds no test file mappings.
   */
  @Override
  public void addAppTestFiles() {
  }
}
