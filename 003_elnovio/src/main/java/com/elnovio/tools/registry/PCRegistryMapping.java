/*
 * Registers the PolicyCenter-specific directory mappings on top of the platform mapping.
 * addAppFiles adds app config directories, the platform workflow directory and the generated
 * toolkit library, and addAppTestFiles adds test and performance directories. The constructor
 * passes withTest straight to the superclass.
 */
package com.elnovio.tools.registry;

public class PCRegistryMapping extends PlatformRegistryMapping {

  public PCRegistryMapping(boolean withTest) {
    super(withTest);
  }

  protected String getAppName() {
    return "pc";
  }

  public void addAppFiles() {
    addAppConfigDirectoryMapper("differences");
    addAppConfigDirectoryMapper("lookuptables");
    addAppConfigDirectoryMapper("policy");
    addAppConfigDirectoryMapper("printing");
    addAppConfigDirectoryMapper("statesets");
    addAppConfigDirectoryMapper("workflow");
    // workflow is registered twice, once through the app config mapper and once through the
    // platform config mapper.
    addPlatformConfigDirectoryMapper("workflow");

    // Every file name matches ".*" and the empty array excludes nothing. The flags combine
    // configurable and optional with a bitwise OR, and the final false sets these apart from the
    // test mappings, which pass true.
    addDirectoryMapper("/gen/pctoolkit/lib",
      "/config/plugins/messaging/lib",
      "/config/plugins/messaging/lib",
      new String[] { ".*" }, new String[] { }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, false);
  }


  public void addAppTestFiles() {
    addDirectoryMapper("/pc/cna-config", "/cna-config", "/cna-config", new String[] { ".*" }, new String[] { }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addDirectoryMapper("/pc/cna-resources", "/cna-resources", "/cna-resources", new String[] { ".*" }, new String[] { }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addDirectoryMapper("/pc/cna-smoketests", "/cna-smoketests", "/cna-smoketests", new String[] { ".*" }, new String[] { }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addDirectoryMapper("/pc/cna-testdata", "/cna-testdata", "/cna-testdata", new String[] { ".*" }, new String[] { }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);

    // The config/resources directory is placed under perf-config/resources, which is nested inside
    // the target of the perf-config mapping registered next.
    addDirectoryMapper("/pc/config/resources", "/perf-config/resources", "/perf-config/resources", new String[] { ".*" }, new String[] { }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addDirectoryMapper("/pc/perf-config", "/perf-config", "/perf-config", new String[] { ".*" }, new String[] { }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
  }
}
