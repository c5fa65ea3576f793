/*
 * Builds the file-mapping table that copies platform and application build outputs into a packaged
 * layout, by registering entries through addFileMapper, addDirectoryMapper, addDeployFile and the
 * config-directory helpers inherited from RegistryMapping. addFiles runs each platform group
 * (registry, studio, deploy, config, toolkit, jars, studio project) in a fixed order and then the
 * subclass's addAppFiles. addTestFiles does the same for test-only mappings, which often add back
 * what the main mappings exclude. Most paths are built from getAppName() or getSlashAppName(), so
 * one subclass per application yields its own table.
 */
package com.elnovio.tools.registry;

/**
 * Subclasses supply the application-specific mappings by implementing addAppFiles and
 * addAppTestFiles; everything platform-wide is registered here.
 */
public abstract class PlatformRegistryMapping extends RegistryMapping {

  public PlatformRegistryMapping(boolean test) {
    super(test);
  }

  @Override
  protected void addFiles() {
    // Platform mappings are registered before the subclass's application mappings, so application
    // entries always follow platform entries in registration order.
    addPlatformFiles();
    addAppFiles();
  }

  private void addPlatformFiles() {
    // Each group below only registers mappings; none reads back what an earlier group added, so
    // the groups share no state beyond the inherited mapping table.
    addPlatformRegistryFiles();
    addPlatformStudioFiles();
    addPlatformDeployFiles();
    addPlatformConfigFiles();
    addPlatformToolkitFiles();
    addPlatformJarFiles();
    addStudioProjectFiles();
  }

  protected abstract void addAppFiles();

  @Override
  public void addTestFiles() {
    // Same platform-then-application order as addFiles, applied to test-only mappings.
    addPlatformTestFiles();
    addAppTestFiles();
  }

  protected abstract void addAppTestFiles();

  private void addPlatformRegistryFiles() {
    // The source name embeds the app name and the string form of the inherited _test field, so a
    // test and a non-test mapping pick different CSV files for the same app.
    addFileMapper("/dist/registry/" + getAppName() + ".test-" + _test + ".csv", "/bin/registry.csv", null, FLAG_NONE);
    // One properties source feeds two destinations: this line and the next copy it to both
    // /bin/registry.properties and /config/version.properties.
    addFileMapper("/dist/registry/" + getAppName() + ".properties", "/bin/registry.properties", null, FLAG_NONE);
    addFileMapper("/dist/registry/" + getAppName() + ".properties", "/config/version.properties", null, FLAG_NONE);
    // The first pattern array selects the xml and bat build scripts; the second keeps
    // p4changes.bat out even though it matches the bat pattern.
    addDirectoryMapper("/build", "/bin", null, new String[]{".*/*.xml", ".*/*.bat"}, new String[]{".*/p4changes.bat"}, FLAG_NONE, false);
  }

  private void addPlatformStudioFiles() {
    addFileMapper("/rule-composer/build/studio.bat", "/bin/studio.bat", null, FLAG_NONE);
    addFileMapper("/rule-composer/build/studio.properties", "/bin/studio.properties", null, FLAG_NONE);
    addFileMapper("/rule-composer/build/studio.xml", "/bin/studio.xml", null, FLAG_NONE);
    addFileMapper("/dist/gw-rule-composer.jar", "/data/studio/lib/gw-rule-composer.jar", null, FLAG_NONE);
    // The app name is joined with no separator: for an app name "xy" this maps
    // /dist/gw-xystudio.jar to /data/studio/lib/gw-xystudio.jar.
    addFileMapper("/dist/gw-" + getAppName() + "studio.jar", "/data/studio/lib/gw-" + getAppName() + "studio.jar", null, FLAG_NONE);
  }

  private void addPlatformDeployFiles() {
    // deploy/WEB-INF *.template
    addDirectoryMapper("/platform/deploy/WEB-INF", "/data/WEB-INF", null, new String[]{".*.template"}, new String[]{}, FLAG_NONE, true);

    // deploy/WEB-INF non-template
    addDirectoryMapper("/platform/deploy/WEB-INF", "/data/WEB-INF", "/WEB-INF", new String[]{".*/weblogic.xml", ".*.dtd"}, new String[]{}, FLAG_NONE, true);

    // deploy/WEB-INF test
    addDirectoryMapper("/platform/deploy/internalServices", "/data/WEB-INF", "/WEB-INF", new String[]{".*"}, new String[]{".*/ITestHarnessAPI.wsdd"}, FLAG_NONE, true);

    // deploy/META-INF
    addDirectoryMapper("/platform/deploy/META-INF", "/data/META-INF", null, FLAG_NONE, true);

    // deploy/ibm
    addDirectoryMapper("/platform/deploy/ibm", "/data/ibm", null, FLAG_NONE, true);

    // deploy
    addDirectoryMapper("/platform/deploy", "/bin", null, FLAG_NONE, false);
    // Each application keeps its deploy.xml in its own subfolder under /platform/deploy, and this
    // flattens it to /bin/deploy.xml.
    addFileMapper("/platform/deploy/" + getAppName() + "/deploy.xml", "/bin/deploy.xml", null, FLAG_NONE);
    // The eclipse and oracle deploy folders are the only deploy mappings marked FLAG_CONFIGURABLE;
    // the other deploy mappings use FLAG_NONE.
    addDirectoryMapper("/platform/deploy/eclipse", "/bin/eclipse", null, FLAG_CONFIGURABLE, false);
    addDirectoryMapper("/platform/deploy/oracle", "/bin/oracle", null, FLAG_CONFIGURABLE, false);

    // Registers /data/WEB-INF/web.xml, filled by the template mapping above, for deployment as
    // /WEB-INF/web.xml.
    addDeployFile("/data/WEB-INF/web.xml", "/WEB-INF/web.xml");
  }


  private void addPlatformConfigFiles() {
    // The platform config.xsd is copied next to the application's config.xml so both land in
    // /config.
    addAppConfigFileMapper("config.xml");
    addFileMapper("/platform/src/com/elnovio/pl/system/server/config/config.xsd", "/config/config.xsd", null, FLAG_NONE);

    // addressbook
    addPlatformConfigDirectoryMapper("addressbook", FLAG_CONFIGURABLE | FLAG_PRESERVE);
    // Application addressbook files are added through the app helper after the platform folder,
    // which is registered with FLAG_CONFIGURABLE | FLAG_PRESERVE.
    addAppConfigDirectoryMapper("addressbook");

    // elements
    addPlatformConfigDirectoryMapper("elements", new String[]{".*"}, new String[]{".*.xml"}, FLAG_NONE);
    // The two elements mappings split the folder: files matching .xml use FLAG_CONFIGURABLE,
    // everything else uses FLAG_NONE. Each file matches only one of them, as in the platform
    // elements mapping.
    addAppConfigDirectoryMapper("elements", new String[]{".*.xml"}, new String[]{}, FLAG_CONFIGURABLE);
    addAppConfigDirectoryMapper("elements", new String[]{".*"}, new String[]{".*.xml"}, FLAG_NONE);
    // /config/elements is registered as deploy-only after its source mappings.
    addDeployOnlyDirectoryMapper("/config/elements");

    // extensions
    addPlatformConfigDirectoryMapper("extensions", new String[]{".*.xsd"}, new String[]{}, FLAG_NONE);
    // Extension files are taken from the application, while the platform contributes only the .xsd
    // schemas in the extensions folder.
    addAppConfigFileMapper("extensions/extensions.xml");
    addAppConfigFileMapper("extensions/fieldvalidators_ext.xml");
    // The application's fieldvalidators.xml is placed under /config/extensions/base rather than
    // beside fieldvalidators_ext.xml, which the line above maps through the helper.
    addFileMapper(getSlashAppName() + "/config/extensions/fieldvalidators.xml", "/config/extensions/base/fieldvalidators.xml", "/config/extensions/fieldvalidators.xml", FLAG_NONE);
    addAppConfigFileMapper("extensions/displayNames.xml");

    // geodata
    addPlatformConfigDirectoryMapper("geodata", new String[]{".*.txt"}, new String[]{".*test.txt"}, FLAG_NONE);
    // The geodata .txt mapping above excludes files ending in test.txt; addPlatformTestFiles adds
    // those back for test builds.
    addPlatformConfigDirectoryMapper("geodata", new String[]{".*.xsd"}, new String[]{}, FLAG_NONE);
    addAppConfigFileMapper("geodata/zone-config.xml");
    addAppConfigFileMapper("geodata/address-config.xml");
    // The two geodata XML files are registered twice, once through the app helper and once
    // explicitly with a matching third path.
    addFileMapper(getSlashAppName() + "/config/geodata/zone-config.xml", "/config/geodata/zone-config.xml", "/config/geodata/zone-config.xml", FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/geodata/address-config.xml", "/config/geodata/address-config.xml", "/config/geodata/address-config.xml", FLAG_NONE);

    // Uses the helper's shortest overload, with only the folder name.
    addPlatformConfigDirectoryMapper("lookuptables");

    //data distributions
    addFileMapper("/platform/config/datadistribution/datadistributions.xsd", "/config/datadistribution/datadistributions.xsd", "/config/datadistribution/datadistributions.xsd", FLAG_NONE);
    // The platform supplies the schema and the application supplies datadistributions.xml, which
    // alone is flagged FLAG_OPTIONAL here, together with FLAG_CONFIGURABLE.
    addFileMapper(getSlashAppName() + "/config/datadistribution/datadistributions.xml", "/config/datadistribution/datadistributions.xml", "/config/datadistribution/datadistributions.xml", FLAG_CONFIGURABLE | FLAG_OPTIONAL);

    // import
    addAppConfigDirectoryMapper("import", new String[]{".*.xml"}, new String[]{}, FLAG_CONFIGURABLE | FLAG_PRESERVE, false);
    // Generated import files from the gen subfolder are flattened into the same /config/import
    // target as the hand-written import XML above.
    addDirectoryMapper(getSlashAppName() + "/config/import/gen", "/config/import", "/config/import", new String[]{".*"}, new String[]{}, FLAG_CONFIGURABLE | FLAG_PRESERVE, false);

    // locale/display
    addFileMapper("/platform/config/locale/localization.xsd", "/data/locale/localization.xsd", "/config/locale/localization.xsd", FLAG_NONE);
    // localization.xsd and currency.xsd each go to two places: a /data copy with a /config third
    // path, and a /config/display/base copy with a null third path.
    addFileMapper("/platform/config/locale/localization.xsd", "/config/display/base/localization.xsd", null, FLAG_NONE);
    addFileMapper("/platform/config/currency/currency.xsd", "/data/currency/currency.xsd", "/config/currency/currency.xsd", FLAG_NONE);
    addFileMapper("/platform/config/currency/currency.xsd", "/config/display/base/currency.xsd", null, FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/locale/display.properties", "/config/display/base/display.properties", null, FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/locale/display.properties", "/data/locale/display.properties", "/config/locale/display.properties", FLAG_NONE);
    // Selects the display*.properties variants and excludes display.properties itself, which the
    // two explicit mappings above already place in base and /data.
    addDirectoryMapper(getSlashAppName() + "/config/locale", "/config/display", "/config/locale", new String[]{".*display.*.properties"}, new String[]{".*display.properties"}, FLAG_CONFIGURABLE, false);

    // config/resources
    addDirectoryMapper("/platform/config/resources", "/config/resources", "/config/resources", new String[]{".*"}, new String[]{
        ".*/config/resources/classes/perfactions/.*",
        ".*/config/resources/classes/SmokeTests/.*"
    }, FLAG_CONFIGURABLE, true);
    // Platform, commons and application resources all merge into /config/resources, each excluding
    // the perfactions and SmokeTests class folders, which addPlatformTestFiles maps separately for
    // tests.
    addDirectoryMapper("/commons/config/resources", "/config/resources", "/config/resources", new String[]{".*"}, new String[]{
        ".*/config/resources/classes/perfactions/.*",
        ".*/config/resources/classes/SmokeTests/.*"
    }, FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/config/resources", "/config/resources", "/config/resources", new String[]{".*"}, new String[]{
        ".*/config/resources/classes/perfactions/.*",
        ".*/config/resources/classes/SmokeTests/.*",
    }, FLAG_CONFIGURABLE, true);
    // The rules subtree is already covered by the app resources mapping above; this adds a second
    // mapping for it with FLAG_IGNORE | FLAG_CONFIGURABLE in place of FLAG_CONFIGURABLE.
    addDirectoryMapper(getSlashAppName() + "/config/resources/rules", "/config/resources/rules", "/config/resources/rules", new String[]{".*"}, new String[]{}, FLAG_IGNORE | FLAG_CONFIGURABLE, true);

    // Like display.properties, localization.xml gets a base copy with a null third path and a
    // /data copy; only the /data copy carries FLAG_AFFECTS_DB.
    addFileMapper(getSlashAppName() + "/config/locale/localization.xml", "/config/display/base/localization.xml", null, FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/locale/localization.xml", "/data/locale/localization.xml", "/config/locale/localization.xml", FLAG_AFFECTS_DB);
    // The _ext localization and currency files go directly under /config/display rather than
    // /config/display/base and carry FLAG_CONFIGURABLE.
    addFileMapper(getSlashAppName() + "/config/locale/localization_ext.xml", "/config/display/localization_ext.xml", "/config/locale/localization_ext.xml", FLAG_AFFECTS_DB | FLAG_CONFIGURABLE);
    addFileMapper(getSlashAppName() + "/config/locale/currencies.xml", "/config/display/base/currencies.xml", null, FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/locale/currencies.xml", "/data/locale/currencies.xml", "/config/locale/currencies.xml", FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/currency/currencies_ext.xml", "/config/display/currencies_ext.xml", "/config/currency/currencies_ext.xml", FLAG_CONFIGURABLE);
    addFileMapper("/platform/config/locale/collations.xsd", "/data/locale/collations.xsd", "/config/locale/collations.xsd", FLAG_NONE);
    // collations.xml is taken from the platform, not the application, and is the only platform
    // locale file here flagged FLAG_CONFIGURABLE.
    addFileMapper("/platform/config/locale/collations.xml", "/config/display/collations.xml", "/config/locale/collations.xml", FLAG_CONFIGURABLE);

    // logging
    addAppConfigDirectoryMapper("logging", new String[]{".*log4j2.xml"}, new String[]{}, FLAG_CONFIGURABLE | FLAG_PRESERVE);


    // metadata
    addDirectoryMapper("/platform/config/metadata", "/data/metadata/platform", "/config/metadata", new String[]{".*"}, new String[]{".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_AFFECTS_DB, false);
    // Both metadata folders exclude metadataproperties.xml and metadataproperties_dev.xml; the
    // first is mapped individually below and the dev file only in addPlatformTestFiles.
    addDirectoryMapper("/platform/config/metadata", "/config/extensions/base", null, new String[]{".*"}, new String[]{".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_AFFECTS_DB, false);
    // FLAG_AFFECTS_DB is set on every metadata mapping here, so each of these sources carries the
    // database flag.
    addFileMapper(getSlashAppName() + "/config/metadata/metadataproperties.xml", "/data/metadata/metadataproperties.xml", "/config/metadata/metadataproperties.xml", FLAG_AFFECTS_DB);
    // Application metadata is kept in a folder named after the app, for an app "xy"
    // /data/metadata/xy, separate from /data/metadata/platform.
    addDirectoryMapper(getSlashAppName() + "/config/metadata", "/data/metadata/" + getAppName(), "/config/metadata", new String[]{".*"}, new String[]{".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_AFFECTS_DB, false);
    addDirectoryMapper(getSlashAppName() + "/config/metadata", "/config/extensions/base", null, new String[]{".*"}, new String[]{".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_AFFECTS_DB, false);

    // misc
    addDeployOnlyDirectoryMapper("/config/misc");

    // params
    addFileMapper("/platform/config/params/paramdefs.xml", "/data/params/pl-paramdefs.xml", "/config/params/pl-paramdefs.xml", FLAG_NONE);
    // The platform and application both name their file paramdefs.xml; renaming them
    // pl-paramdefs.xml and app-paramdefs.xml stops one from overwriting the other in /data/params.
    addFileMapper(getSlashAppName() + "/config/params/paramdefs.xml", "/data/params/app-paramdefs.xml", "/config/params/app-paramdefs.xml", FLAG_NONE);


    // plugins
    addDirectoryMapper("/platform/toolkit/examples/plugins", "/config/plugins", "/config/plugins", new String[]{".*"}, new String[]{
        ".*/stylereports-printing/.*",
        ".*/src/.*",
        ".*/test/.*",
        ".*.template",
        ".*.zip",
        ".*/placeholder.txt",
        ".*/document/src/IR.*",
        ".*/document/classes/IR.*",
        ".*/imageright/.*",
        ".*/instructions.txt",
        ".*.bat",
        ".*.pvk",
        ".*.spc"
    }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    // The platform and application example plugins merge into /config/plugins; their exclude lists
    // differ, for example only the platform list drops stylereports-printing, bat, pvk and spc
    // files and only the application list drops testplugins.
    addDirectoryMapper(getSlashAppName() + "/toolkit/examples/plugins", "/config/plugins", "/config/plugins", new String[]{".*"}, new String[]{
        ".*/src/.*",
        ".*/test/.*",
        ".*.template",
        ".*.zip",
        ".*/placeholder.txt",
        ".*/document/IR.*",
        ".*/document/classes/IR.*",
        ".*/imageright/.*",
        ".*/testplugins/.*",
    }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);

    // gwservices
    addDirectoryMapper("/platform/toolkit/gwservices", "/config/plugins/gwservices", "/config/plugins/gwservices", new String[]{".*"}, new String[]{
        ".*/src/.*", ".*/test/.*", ".*/services/.*", ".*/classes/.*"
    }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);

    // Besides source, test, services and classes, the application gwservices mapping drops the
    // gw-cmdline, gw-soap, gw-examples and gw-plugin jars from lib.
    addDirectoryMapper(getSlashAppName() + "/toolkit/gwservices", "/config/plugins/gwservices", "/config/plugins/gwservices", new String[]{".*"}, new String[]{
        ".*/src/.*",
        ".*/test/.*",
        ".*/placeholder.txt",
        ".*/services/.*",
        ".*/classes/.*",
        ".*/lib/gw-cmdline*.jar", ".*/lib/gw-soap*.jar", ".*/lib/gw-examples*.jar", ".*/lib/gw-plugin*.jar"
    }, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);

    // /config/plugins is marked deploy-only after both plugin sources and both gwservices sources
    // have been mapped into it.
    addDeployOnlyDirectoryMapper("/config/plugins");

    addAppConfigDirectoryMapper("plugins");
    // The single pattern array limits the profiler folder to profiler.properties.override files.
    addAppConfigDirectoryMapper("profiler", new String[]{".*/profiler.properties.override"});
    addAppConfigDirectoryMapper("registry");

    // For scheduler, security, reporting and search, the platform folder is registered with
    // FLAG_NONE and the application folder through the helper's default flags.
    addPlatformConfigDirectoryMapper("scheduler", FLAG_NONE);
    addAppConfigDirectoryMapper("scheduler");
    addPlatformConfigDirectoryMapper("security", FLAG_NONE);
    addAppConfigDirectoryMapper("security");
    addPlatformConfigDirectoryMapper("reporting", FLAG_NONE);
    addAppConfigDirectoryMapper("reporting");
    addPlatformConfigDirectoryMapper("search", FLAG_NONE);
    addAppConfigDirectoryMapper("search");
    // Templates use FLAG_CONFIGURABLE | FLAG_OPTIONAL for both the platform folder and the
    // application folder.
    addDirectoryMapper("/platform/config/templates", "/config/templates", "/config/templates", new String[]{".*"}, new String[]{}, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addAppConfigDirectoryMapper("templates", FLAG_CONFIGURABLE | FLAG_OPTIONAL);
    addPlatformConfigDirectoryMapper("tools", new String[]{".*.xsd"});
    addAppConfigDirectoryMapper("tools", new String[]{".*.xsd"});
    // Typelists under a test subfolder are excluded here and added back into /config/typelists by
    // addPlatformTestFiles.
    addAppConfigDirectoryMapper("typelists", new String[]{".*.xml"}, new String[]{".*/test/.*"}, FLAG_AFFECTS_DB | FLAG_CONFIGURABLE | FLAG_PRESERVE);

    // web/webresources
    addPlatformConfigDirectoryMapper("web", new String[]{".*/webresources/.*"});
    // The web folders are mapped with a webresources pattern, separate from the top-level
    // webresources folders mapped next.
    addAppConfigDirectoryMapper("web", new String[]{".*/webresources/.*"});

    // webresources
    addDirectoryMapper("/platform/webresources", "/webresources", "/resources", new String[]{".*"}, new String[]{".*/css/.*"}, FLAG_CONFIGURABLE, true);
    // Both webresources trees map to /webresources with third path /resources and exclude css
    // folders; stylesheets are routed by the display mappings that follow.
    addDirectoryMapper(getSlashAppName() + "/webresources", "/webresources", "/resources", new String[]{".*"}, new String[]{".*/css/.*"}, FLAG_CONFIGURABLE, true);

    // webresources copied into the config/display and config/display/base directories
    addDirectoryMapper("/platform/webresources", "/config/display", null, new String[]{".*ext.css", ".*ext.properties"}, new String[]{}, FLAG_CONFIGURABLE, true);
    // ext.css and ext.properties files go to /config/display as configurable, while the next line
    // sends the remaining css and properties to /config/display/base without flags.
    addDirectoryMapper(getSlashAppName() + "/webresources", "/config/display", null, new String[]{".*ext.css", ".*ext.properties"}, new String[]{}, FLAG_CONFIGURABLE, true);
    // trans.css is excluded from base here because the sourceless mapping below registers it under
    // /config/display/base with FLAG_CONFIGURABLE.
    addDirectoryMapper("/platform/webresources", "/config/display/base", null, new String[]{".*.css", ".*.properties"}, new String[]{".*ext.css", ".*ext.properties", ".*trans.css"}, FLAG_NONE, true);

    // css files without a source directory
    addDirectoryMapper(null, "/config/display/base", "/resources", new String[]{".*internaltools.css", ".*trans.css", ".*print_trans.css"}, new String[]{}, FLAG_CONFIGURABLE, true);

    // global.js
    addDeployFile("/webresources/javascript/global.js", "/resources/javascript/global.js");

    // xsd
    addPlatformConfigDirectoryMapper("xsd", FLAG_NONE);

    // index.html
    addFileMapper("/platform/webresources/index.html", "/webresources/index.html", "/index.html", FLAG_NONE);
  }

  /**
   * Registers the toolkit layout under /data/toolkit: the generated product toolkit, the merged
   * source trees and the merged documentation.
   */
  private void addPlatformToolkitFiles() {
    String PLATFORM_TOOLKIT_DIR = "/platform/toolkit";
    String PRODUCT_TOOLKIT_DIR = getSlashAppName() + "/toolkit";
    // For an app name "xy" this is /gen/xytoolkit, and PRODUCT_PLUGIN_SRC_DIR below ends in
    // /toolkit/xyutil/src.
    String PRODUCT_TOOLKIT_GEN_DIR = "/gen/" + getAppName() + "toolkit";

    String UTIL_SRC_DIR = "/util/src";
    String PLATFORM_PLUGIN_SRC_DIR = PLATFORM_TOOLKIT_DIR + "/base/src";
    String PRODUCT_PLUGIN_SRC_DIR = PRODUCT_TOOLKIT_DIR + "/" + getAppName() + "util/src";

    // gen
    addDirectoryMapper(PRODUCT_TOOLKIT_GEN_DIR, "/data/toolkit", null, new String[]{".*"}, new String[]{
        ".*/doc/.*",
        ".*/wsdl/.*",
        ".*/lib/gw-soap-" + getAppName() + ".*",
        ".*/stylereports-printing/.*",
        ".*/document/.*.template",
        ".*/document/.*.zip",
        ".*/placeholder.txt",
        ".*/document/src/IR.*",
        ".*/document/classes/IR.*",
        ".*/document/.*/imageright/.*",
        ".*/document/instructions.txt",
        ".*/document/.*.bat",
        ".*/document/.*.pvk",
        ".*/document/.*.spc",
        ".*/testplugins/.*",
    }, FLAG_NONE, true);

    // src
    addDirectoryMapper(UTIL_SRC_DIR, "/data/toolkit/src", null, new String[]{".*"}, new String[]{}, FLAG_NONE, true);
    // Three source trees (util, platform plugin base and product plugin util) merge into the one
    // /data/toolkit/src target.
    addDirectoryMapper(PLATFORM_PLUGIN_SRC_DIR, "/data/toolkit/src", null, new String[]{".*"}, new String[]{}, FLAG_NONE, true);
    addDirectoryMapper(PRODUCT_PLUGIN_SRC_DIR, "/data/toolkit/src", null, new String[]{".*"}, new String[]{}, FLAG_NONE, true);


    // doc
    addDirectoryMapper(PLATFORM_TOOLKIT_DIR + "/doc", "/data/toolkit/doc", null, new String[]{".*"}, new String[]{}, FLAG_NONE, true);
    // Platform and product toolkit docs merge into /data/toolkit/doc; the gen mapping above
    // excludes its own doc folder.
    addDirectoryMapper(PRODUCT_TOOLKIT_DIR + "/doc", "/data/toolkit/doc", null, new String[]{".*"}, new String[]{}, FLAG_NONE, true);
  }

  private void addPlatformJarFiles() {
    //======================== lib
    addDirectoryMapper("/platform/lib", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[]{".*"}, new String[]{".*.iml"}, FLAG_NONE, false);
    // Unlike most application paths here, this one is built with "/" + getAppName() rather than
    // getSlashAppName().
    addDirectoryMapper("/" + getAppName() + "/lib", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[]{".*"}, new String[]{".*.iml"}, FLAG_NONE, false);

    // Selects the runtime jars by name from /dist; for an app "xy" this includes gw-xy.jar,
    // gw-xy-version.jar and gw-entity-xy.jar.
    addDirectoryMapper("/dist", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[]{
        ".*/gw-platform.jar",
        ".*/gw-commons.jar",
        ".*/gw-cmdline.jar",
        ".*/gw-examples.jar",
        ".*/gw-plugin.jar",
        ".*/gw-util.jar",
        ".*/gw-" + getAppName() + ".jar",
        ".*/gw-examples-" + getAppName() + ".jar",
        ".*/gw-plugin-" + getAppName() + ".jar",
        ".*/gw-" + getAppName() + "-version.jar",
        ".*/gw-entity-" + getAppName() + ".jar",
    }, new String[]{}, FLAG_NONE, false);
    // The test jars are also copied into /data/WEB-INF/lib, but with a null third path, unlike the
    // runtime jars above; addPlatformTestFiles maps gw-*-test.jar with /WEB-INF/lib.
    addDirectoryMapper("/dist", "/data/WEB-INF/lib", null, new String[]{
        ".*/gw-util-test.jar",
        ".*/gw-platform-test.jar",
        ".*/gw-" + getAppName() + "-test.jar"
    }, new String[]{}, FLAG_NONE, false);

    //======================== lib-test
    addFileMapper("/platform/lib-test/servlet-api.jar", "/data/dictionary/servlet-api.jar", null, FLAG_NONE);
    // servlet-api.jar and jsp-api.jar go to /data/dictionary; the test lib mapping excludes
    // jsp-api.jar.
    addFileMapper("/platform/lib-test/jsp-api.jar", "/data/dictionary/jsp-api.jar", null, FLAG_NONE);

    //======================== custom lib

    addFileMapper("/build/copy_to_lib_directory.txt", "/config/lib/readme.txt", null, FLAG_NONE);
    // A mapping with a null source: it registers /config/lib for any file, with /WEB-INF/lib as
    // its third path and FLAG_CONFIGURABLE.
    addDirectoryMapper(null, "/config/lib", "/WEB-INF/lib", new String[]{".*"}, new String[]{}, FLAG_CONFIGURABLE, true);
  }

  private void addStudioProjectFiles() {
    // The app name appears in both the folder and the file name; for "xy" the source is
    // /xy/studio/projects/xy-deployed-project.xml.
    addFileMapper("/" + getAppName() + "/studio/projects/" + getAppName() + "-deployed-project.xml", "/data/studio/project.xml", null, FLAG_NONE);
    addFileMapper("/" + getAppName() + "/studio/projects/" + getAppName() + "-deployed-module.xml", "/data/studio/module.xml", null, FLAG_NONE);
  }

  private void addPlatformTestFiles() {
    addAppConfigFileMapper("config-override.xml");
    addAppConfigFileMapper("work-queue-override.xml");

    // jsp-api.jar is excluded here because the main jar mappings already copy it into
    // /data/dictionary.
    addDirectoryMapper("/platform/lib-test", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[]{".*"}, new String[]{".*.iml", ".*/jsp-api.jar"}, FLAG_NONE, false);

    // Platform and application dev config mappings are both added for tests, the platform one
    // under the fixed name pl-dev-config-mapping.xml.
    addFileMapper("/platform/config/pl-dev-config-mapping.xml", "/config/pl-dev-config-mapping.xml", "/config/pl-dev-config-mapping.xml", FLAG_CONFIGURABLE);
    addAppConfigFileMapper("dev-config-mapping.xml");

    // both sources are mapped onto log4j2.xml for tests
    addFileMapper(getSlashAppName() + "/config/logging/logging-dev.properties.template", "/config/logging/log4j2.xml", "/config/logging/log4j2.xml", FLAG_CONFIGURABLE);
    addFileMapper(getSlashAppName() + "/config/logging/logging-dev.properties", "/config/logging/log4j2.xml", "/config/logging/log4j2.xml", FLAG_CONFIGURABLE);

    // Smoke tests are kept in separate platform and application folders so the two sources do not
    // merge.
    addDirectoryMapper("/platform/smoketests", "/config/smoketests/platform", "/smoketests/platform", FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/smoketests", "/config/smoketests/application", "/smoketests/application", FLAG_CONFIGURABLE, true);

    addDirectoryMapper("/platform/toolkit/perf/smoketests", "/config/smoketests/perf/platform", "/smoketests/perf/platform", FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/toolkit/perf/smoketests", "/config/smoketests/perf/application", "/smoketests/perf/application", FLAG_CONFIGURABLE, true);

    // These mappings restore the perfactions and SmokeTests class folders that every main
    // /config/resources mapping excludes.
    addDirectoryMapper("/platform/config/resources/classes/perfactions", "/config/resources/classes/perfactions", "/config/resources/classes/perfactions", FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/config/resources/classes/perfactions", "/config/resources/classes/perfactions", "/config/resources/classes/perfactions", FLAG_CONFIGURABLE, true);

    addDirectoryMapper("/platform/config/resources/classes/SmokeTests", "/config/resources/classes/SmokeTests", "/config/resources/classes/SmokeTests", FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/config/resources/classes/SmokeTests", "/config/resources/classes/SmokeTests", "/config/resources/classes/SmokeTests", FLAG_CONFIGURABLE, true);

    // Test data, sampledata spreadsheets and generated sampledata all merge into /config/testdata
    // with third path /testdata.
    addDirectoryMapper(getSlashAppName() + "/testdata", "/config/testdata", "/testdata", FLAG_CONFIGURABLE, false);
    addDirectoryMapper(getSlashAppName() + "/sampledata", "/config/testdata", "/testdata", new String[]{".*.xls"}, new String[]{}, FLAG_CONFIGURABLE, false);
    addDirectoryMapper(getSlashAppName() + "/sampledata/gen", "/config/testdata", "/testdata", FLAG_CONFIGURABLE, false);

    // Version files are copied to /config with third path under /WEB-INF/classes.
    addFileMapper(getSlashAppName() + "/gw-version.properties", "/config/gw-version.properties", "/WEB-INF/classes/gw-version.properties", FLAG_CONFIGURABLE);
    addFileMapper(getSlashAppName() + "/customer-version.properties", "/config/customer-version.properties", "/WEB-INF/classes/customer-version.properties", FLAG_CONFIGURABLE);

    // For tests, a per-app web.xml, for an app "xy" xy.web.xml, maps to the same
    // /data/WEB-INF/web.xml path that addPlatformDeployFiles registers for deployment.
    addFileMapper("/platform/deploy/WEB-INF/" + getAppName() + ".web.xml", "/data/WEB-INF/web.xml", "/WEB-INF/web.xml", FLAG_CONFIGURABLE);

    // Adds /WEB-INF/lib as the third path for every gw-*-test.jar, which the main jar mapping
    // copies with a null third path.
    addDirectoryMapper("/dist", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[]{".*/gw-.*-test.jar"}, new String[]{}, FLAG_NONE, false);
    // Test metadata has its own /data/metadata/test target; only the platform folder excludes the
    // metadataproperties files.
    addDirectoryMapper("/platform/config/metadata/test", "/data/metadata/test", "/config/metadata/test", new String[]{".*"}, new String[]{".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_NONE, false);
    addDirectoryMapper(getSlashAppName() + "/config/metadata/test", "/data/metadata/test", "/config/metadata/test", new String[]{".*"}, new String[]{}, FLAG_NONE, false);
    // The dev metadata properties file, excluded from every main metadata folder mapping, is
    // mapped only for tests.
    addFileMapper(getSlashAppName() + "/config/metadata/metadataproperties_dev.xml", "/data/metadata/metadataproperties_dev.xml", "/config/metadata/metadataproperties_dev.xml", FLAG_NONE);

    // Adds the geodata files ending in test.txt that the main geodata mapping excludes.
    addPlatformConfigDirectoryMapper("geodata", new String[]{".*test.txt"}, new String[]{}, FLAG_NONE);

    addPlatformConfigDirectoryMapper("web", new String[]{".*/test/.*"}, new String[]{}, FLAG_CONFIGURABLE);

    // internal services for tests
    addDirectoryMapper("/platform/deploy/internalServices", "/data/WEB-INF", "/WEB-INF", FLAG_NONE, true);
    // The main internalServices mapping excludes ITestHarnessAPI.wsdd; the platform mapping just
    // above passes no patterns, and the application internalServices folder is added as well.
    addDirectoryMapper(getSlashAppName() + "/deploy/internalServices", "/data/WEB-INF", "/WEB-INF", FLAG_NONE, true);

    // typelist typelists (independent typelists added to system for testing)
    addDirectoryMapper(getSlashAppName() + "/config/typelists/test", "/config/typelists", "/config/typelists", new String[]{".*.xml"}, new String[]{}, FLAG_AFFECTS_DB | FLAG_CONFIGURABLE | FLAG_PRESERVE, true);

    // The gen toolkit mapping excludes the app's gw-soap jar, so it is mapped only here, for
    // tests; for an app "xy" it is gw-soap-xy.jar with a third path under
    // /config/plugins/Gosu/lib.
    addFileMapper("/gen/" + getAppName() + "toolkit/lib/gw-soap-" + getAppName() + ".jar", "/data/toolkit/lib/gw-soap-" + getAppName() + ".jar", "/config/plugins/Gosu/lib/gw-soap-" + getAppName() + ".jar", FLAG_NONE);
  }

  /**
   * Copies the shared copy_to_base_directories.txt into a folder's base directory under a fixed
   * name; for folder "display" the target is /config/display/base/DO_NOT_EDIT_THESE_FILES.txt.
   */
  protected void addDoNotEditWarningFile(String folder) {
    addFileMapper("/build/copy_to_base_directories.txt", "/config/" + folder + "/base/DO_NOT_EDIT_THESE_FILES.txt", null, FLAG_NONE);
  }

}
