package com.elnovio.tools.registry;

public class CCRegistryMapping extends PlatformRegistryMapping {

  public CCRegistryMapping(final boolean includeTestRegistryInstrumentation) {
    super(includeTestRegistryInstrumentation);
  }

  protected String getAppName() { return "cc"; }

  protected void addAppFiles() {
    addAppConfigFiles();
    addDoNotEditWarningFiles();
    addAppBaseFiles();
    addAppDeployFiles();
    addISOMappingFile();
  }

  private void addAppConfigFiles() {
    // aggregatelimit
    addAppConfigDirectoryMapper( "aggregatelimit" );
    // contact
    addAppConfigDirectoryMapper( "contact" );
    // financials
    addAppConfigDirectoryMapper( "financials" );
    // iso
    addAppConfigDirectoryMapper( "iso" );
    // metro
    addAppConfigDirectoryMapper( "metro" );
    // snapshot
    addAppConfigDirectoryMapper( "snapshot" );
    // workflow
    addAppConfigDirectoryMapper( "workflow" );

    addFileMapper( "/build/copy_to_javascript_directory.txt",
                   "/config/javascript/PUT_CUSTOM_JAVASCRIPTS_HERE.txt",
                   null, FLAG_NONE );

    addDirectoryMapper( "/platform/config/workflow",
                        "/config/metro/workflow",
                        "/config/metro/workflow",
                        new String[]{".*"}, new String[]{}, FLAG_CONFIGURABLE, true );
  }

  private void addDoNotEditWarningFiles() {
    // Add "do not edit" config files
    addDoNotEditWarningFile( "display" );
    addDoNotEditWarningFile( "extensions" );
  }

  private void addAppBaseFiles() {
  }

  private void addAppDeployFiles() {
    addDirectoryMapper( null ,
                        "/config/javascript",
                        "/pages/javascript",
                        new String[]{".*"}, new String[]{".*PUT_CUSTOM_JAVASCRIPTS_HERE.txt"}, FLAG_CONFIGURABLE, true );
  }

  private void addISOMappingFile() {
    addFileMapper( getSlashAppName() + "/toolkit/examples/iso/ISO_Mapping_Fields.xls",
                   "/config/iso/ISO_Mapping_Fields.xls",
                   null, FLAG_NONE );
  }

  public void addAppTestFiles() {
  }

}
