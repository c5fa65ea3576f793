/*
 * Registers the file mappings that lay out a platform-based application by calling inherited
 * helpers such as addFileMapper and addDirectoryMapper. Each call passes a source path, a
 * destination path, an optional third path, in some cases include and exclude pattern arrays, and
 * flag bits. addFiles runs the platform groups in a fixed order and then calls the subclass's
 * addAppFiles; addTestFiles does the same with the platform test group and addAppTestFiles. Most
 * paths are built from getAppName() or getSlashAppName(), so each subclass supplies one
 * application's name and its own mappings. The test group adds back several files that the main
 * groups leave out, such as test geodata, perf actions and smoke test classes.
 */
package com.elnovio.tools.registry;

public abstract class PlatformRegistryMapping extends RegistryMapping {

  /**
   * Passes withTest straight to the superclass; this class keeps no state of its own and reads
   * only inherited members such as _test and the FLAG_ constants.
   */
  public PlatformRegistryMapping(boolean withTest) {
    super(withTest);
  }

  /**
   * The platform mappings are registered before any application mapping, because addPlatformFiles
   * runs to completion before addAppFiles is called.
   */
  @Override
  protected void addFiles() {
    addPlatformFiles();
    addAppFiles();
  }

  /**
   * Runs the seven platform groups in this order: registry, studio, deploy, config, toolkit, jars
   * and studio project. Keep the order if you move calls between groups, because the main groups
   * and the test group register mappings to several of the same destinations.
   */
  private void addPlatformFiles() {
    addPlatformRegistryFiles();
    addPlatformStudioFiles();
    addPlatformDeployFiles();
    addPlatformConfigFiles();
    addPlatformToolkitFiles();
    addPlatformJarFiles();
    addStudioProjectFiles();
  }

  /**
   * Subclasses register their application-specific mappings here; it is called once from addFiles,
   * after every platform mapping.
   */
  protected abstract void addAppFiles();

  /**
   * Mirrors addFiles: the platform test mappings go in first, then the subclass's own test
   * mappings.
   */
  @Override
  public void addTestFiles() {
    addPlatformTestFiles();
    addAppTestFiles();
  }

  /**
   * Subclass hook for application test mappings, called from addTestFiles after
   * addPlatformTestFiles.
   */
  protected abstract void addAppTestFiles();

  private void addPlatformRegistryFiles() {
    //files to load the registry and the registry itself
    addFileMapper("/dist/registry/" + getAppName() + ".test-" + _test + ".csv", "/bin/registry.csv", null, FLAG_NONE);
    addFileMapper("/dist/registry/" + getAppName() + ".properties", "/bin/registry.properties", null, FLAG_NONE);
    // The same properties file is registered a second time under a second destination, so it
    // reaches both /bin/registry.properties and /config/version.properties.
    addFileMapper("/dist/registry/" + getAppName() + ".properties", "/config/version.properties", null, FLAG_NONE);
    // Takes the xml and bat files from /build into /bin, except the one bat file named in the
    // second array.
    addDirectoryMapper("/build", "/bin", null, new String[] {".*/*.xml", ".*/*.bat"},
                       new String[] {".*/p4changes.bat"}, FLAG_NONE, false);
  }

  private void addPlatformStudioFiles() {
    // Three studio launcher files go to /bin, and two studio jars go under /data/studio/lib. The
    // second jar's name is built from the app name on both sides, so "abc" gives
    // "...abcstudio.jar".
    addFileMapper("/rule-composer/build/studio.bat", "/bin/studio.bat", null, FLAG_NONE);
    addFileMapper("/rule-composer/build/studio.properties", "/bin/studio.properties", null, FLAG_NONE);
    addFileMapper("/rule-composer/build/studio.xml", "/bin/studio.xml", null, FLAG_NONE);
    addFileMapper("/dist/gw-rule-composer.jar", "/data/studio/lib/gw-rule-composer.jar", null, FLAG_NONE);
    addFileMapper("/dist/gw-" + getAppName() + "studio.jar", "/data/studio/lib/gw-" + getAppName() + "studio.jar", null, FLAG_NONE);
  }

  private void addPlatformDeployFiles() {
    //deploy .template files to /data
    addDirectoryMapper("/platform/deploy/WEB-INF", "/data/WEB-INF", null, new String[] {".*.template"}, new String[] {}, FLAG_NONE, true);
    addDirectoryMapper("/platform/deploy/WEB-INF", "/data/WEB-INF", "/WEB-INF", new String[] {".*/weblogic.xml", ".*.dtd"}, new String[] {}, FLAG_NONE, true);//these files must be deployed
    // ITestHarnessAPI.wsdd is left out here; addPlatformTestFiles maps the whole internalServices
    // directory with no exclusions, so only test builds get it.
    addDirectoryMapper("/platform/deploy/internalServices", "/data/WEB-INF", "/WEB-INF", new String[] {".*"}, new String[] {".*/ITestHarnessAPI.wsdd"}, FLAG_NONE, true);//these files must be deployed
    addDirectoryMapper("/platform/deploy/META-INF", "/data/META-INF", null, FLAG_NONE, true);
    addDirectoryMapper("/platform/deploy/ibm", "/data/ibm", null, FLAG_NONE, true);
    // The whole deploy tree is also copied to /bin, alongside the subdirectory mappings to /data
    // above.
    addDirectoryMapper("/platform/deploy", "/bin", null, FLAG_NONE, false);
    addFileMapper("/platform/deploy/" + getAppName() + "/deploy.xml", "/bin/deploy.xml", null, FLAG_NONE);
    // The eclipse and oracle deploy directories are the only ones in this group marked
    // FLAG_CONFIGURABLE.
    addDirectoryMapper("/platform/deploy/eclipse", "/bin/eclipse", null, FLAG_CONFIGURABLE, false);
    addDirectoryMapper("/platform/deploy/oracle", "/bin/oracle", null, FLAG_CONFIGURABLE, false);
    // Registered through addDeployFile rather than a mapper, using the /data copy of web.xml as
    // its source.
    addDeployFile("/data/WEB-INF/web.xml", "/WEB-INF/web.xml");
  }

  private void addPlatformConfigFiles() {
//config files
//shared between deploy and runtime source:
    addAppConfigFileMapper("config.xml");
    addFileMapper("/platform/src/com/elnovio/pl/system/server/config/config.xsd", "/config/config.xsd", null, FLAG_NONE);
    // Addressbook is mapped from both the platform and the app config trees. Only the platform
    // side carries FLAG_CONFIGURABLE | FLAG_PRESERVE, and the app side uses the helper's defaults.
    addPlatformConfigDirectoryMapper("addressbook", FLAG_CONFIGURABLE | FLAG_PRESERVE);
    addAppConfigDirectoryMapper("addressbook");
    // Elements are split by pattern. Platform non-xml files are plain, app xml files are
    // configurable, and app non-xml files are plain, so no platform xml in elements is mapped.
    addPlatformConfigDirectoryMapper("elements", new String[] {".*"}, new String[] {".*.xml"}, FLAG_NONE);
    addAppConfigDirectoryMapper("elements", new String[] {".*.xml"}, new String[] {}, FLAG_CONFIGURABLE);
    addAppConfigDirectoryMapper("elements", new String[] {".*"}, new String[] {".*.xml"}, FLAG_NONE);
    addDeployOnlyDirectoryMapper("/config/elements");
    addPlatformConfigDirectoryMapper("extensions", new String[] {".*.xsd"}, new String[] {}, FLAG_NONE);
    addAppConfigFileMapper("extensions/extensions.xml");
    addAppConfigFileMapper("extensions/fieldvalidators_ext.xml");
    // The app's fieldvalidators.xml goes under extensions/base, with its third path one level up
    // at /config/extensions.
    addFileMapper(getSlashAppName() + "/config/extensions/fieldvalidators.xml", "/config/extensions/base/fieldvalidators.xml", "/config/extensions/fieldvalidators.xml", FLAG_NONE);
    addAppConfigFileMapper("extensions/displayNames.xml");
    // Geodata txt files ending in "test.txt" are held back here and mapped only by the test group.
    addPlatformConfigDirectoryMapper("geodata", new String[] {".*.txt"}, new String[] {".*test.txt"}, FLAG_NONE);
    addPlatformConfigDirectoryMapper("geodata", new String[] {".*.xsd"}, new String[] {}, FLAG_NONE);
    addAppConfigFileMapper("geodata/zone-config.xml");
    addAppConfigFileMapper("geodata/address-config.xml");
    // These two calls register the zone and address config files again with the same path as
    // destination and third path, on top of the addAppConfigFileMapper calls above.
    addFileMapper(getSlashAppName() + "/config/geodata/zone-config.xml", "/config/geodata/zone-config.xml", "/config/geodata/zone-config.xml", FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/geodata/address-config.xml", "/config/geodata/address-config.xml", "/config/geodata/address-config.xml", FLAG_NONE);
    addPlatformConfigDirectoryMapper("lookuptables");
    addFileMapper("/platform/config/datadistribution/datadistributions.xsd", "/config/datadistribution/datadistributions.xsd", "/config/datadistribution/datadistributions.xsd", FLAG_NONE);
    // This is the only file in the distribution block that combines FLAG_CONFIGURABLE with
    // FLAG_OPTIONAL.
    addFileMapper(getSlashAppName() + "/config/datadistribution/datadistributions.xml", "/config/datadistribution/datadistributions.xml", "/config/datadistribution/datadistributions.xml", FLAG_CONFIGURABLE | FLAG_OPTIONAL);
    addFileMapper("/platform/config/xsd/showplan.xsd", "/config/showplanxml.xsd", "/config/showplanxml.xsd", FLAG_NONE);
    // App import xml files and the generated files under import/gen both land in /config/import
    // with the same configurable and preserve flags.
    addAppConfigDirectoryMapper("import", new String[] {".*.xml"}, new String[] {}, FLAG_CONFIGURABLE | FLAG_PRESERVE, false);
    addDirectoryMapper(getSlashAppName() + "/config/import/gen", "/config/import", "/config/import", new String[] {".*"}, new String[] {}, FLAG_CONFIGURABLE | FLAG_PRESERVE, false);//these are gen files
    // Each schema in this block is mapped twice: once to its /data or /config location with a
    // third path, and once into /config/display/base with a null third path.
    addFileMapper("/platform/config/locale/localization.xsd", "/data/locale/localization.xsd", "/config/locale/localization.xsd", FLAG_NONE);
    addFileMapper("/platform/config/locale/localization.xsd", "/config/display/base/localization.xsd", null, FLAG_NONE);
    addFileMapper("/platform/config/currency/currencies.xsd", "/data/currency/currencies.xsd", "/config/currency/currencies.xsd", FLAG_NONE);
    addFileMapper("/platform/config/currency/currencies.xsd", "/config/display/base/currencies.xsd", null, FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/locale/display.properties", "/config/display/base/display.properties", null, FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/locale/display.properties", "/data/locale/display.properties", "/config/locale/display.properties", FLAG_NONE);
    // Picks up localized display files without display.properties itself, which the two calls
    // above map separately. For example, "display_fr.properties" fits ".*display.*.properties" but
    // not ".*display.properties", while "display.properties" fits both and is excluded.
    addDirectoryMapper(getSlashAppName() + "/config/locale", "/config/display", "/config/locale", new String[] {".*display.*.properties"}, new String[] {".*display.properties"}, FLAG_CONFIGURABLE, false);
    // The platform, commons and app resource trees all merge into /config/resources. Each one
    // leaves out the perfactions and SmokeTests class folders, which addPlatformTestFiles maps in
    // test builds only.
    addDirectoryMapper("/platform/config/resources", "/config/resources", "/config/resources", new String[] {".*"},
                       new String[] {".*/config/resources/classes/perfactions/.*", ".*/config/resources/classes/SmokeTests/.*"}, FLAG_CONFIGURABLE, true);
    addDirectoryMapper("/commons/config/resources", "/config/resources", "/config/resources", new String[] {".*"},
                       new String[] {".*/config/resources/classes/perfactions/.*", ".*/config/resources/classes/SmokeTests/.*"}, FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/config/resources", "/config/resources", "/config/resources", new String[] {".*"},
                       new String[] {".*/config/resources/classes/perfactions/.*", ".*/config/resources/classes/SmokeTests/.*"}, FLAG_CONFIGURABLE, true);
    // Rules under the app resources are the only mapping here flagged FLAG_IGNORE, combined with
    // FLAG_CONFIGURABLE.
    addDirectoryMapper(getSlashAppName() + "/config/resources/rules", "/config/resources/rules", "/config/resources/rules", new String[] {".*"},
                       new String[] {}, FLAG_IGNORE | FLAG_CONFIGURABLE, true);
    addFileMapper(getSlashAppName() + "/config/locale/localization.xml", "/config/display/base/localization.xml", null, FLAG_NONE);
    // The /data copy of localization.xml carries FLAG_AFFECTS_DB, while its display/base copy
    // above carries no flag.
    addFileMapper(getSlashAppName() + "/config/locale/localization.xml", "/data/locale/localization.xml", "/config/locale/localization.xml", FLAG_AFFECTS_DB);
    addFileMapper(getSlashAppName() + "/config/locale/localization_ext.xml", "/config/display/localization_ext.xml", "/config/locale/localization_ext.xml", FLAG_AFFECTS_DB | FLAG_CONFIGURABLE);
    addFileMapper(getSlashAppName() + "/config/locale/currencies.xml", "/config/display/base/currencies.xml", null, FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/locale/currencies.xml", "/data/locale/currencies.xml", "/config/locale/currencies.xml", FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/currency/currencies_ext.xml", "/config/display/currencies_ext.xml", "/config/currency/currencies_ext.xml", FLAG_CONFIGURABLE);
    addFileMapper("/platform/config/locale/collations.xsd", "/data/locale/collations.xsd", "/config/locale/collations.xsd", FLAG_NONE);
    addFileMapper("/platform/config/locale/collations.xml", "/config/display/collations.xml", "/config/locale/collations.xml", FLAG_CONFIGURABLE);
    addAppConfigDirectoryMapper("logging", new String[] {".*logging.properties"}, new String[] {}, FLAG_CONFIGURABLE | FLAG_PRESERVE);
    // Platform and app metadata go both to a /data/metadata subfolder and to
    // /config/extensions/base. Every one of these four mappings excludes metadataproperties.xml
    // and its _dev variant, which are mapped one by one instead.
    addDirectoryMapper("/platform/config/metadata", "/data/metadata/platform", "/config/metadata", new String[] {".*"},
                       new String[] {".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_AFFECTS_DB, false);
    addDirectoryMapper("/platform/config/metadata", "/config/extensions/base", null, new String[] {".*"},
                       new String[] {".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_AFFECTS_DB, false);
    // The app's metadataproperties.xml is mapped on its own; the _dev variant is added only by the
    // test group.
    addFileMapper(getSlashAppName() + "/config/metadata/metadataproperties.xml", "/data/metadata/metadataproperties.xml", "/config/metadata/metadataproperties.xml", FLAG_AFFECTS_DB);
    addDirectoryMapper(getSlashAppName() + "/config/metadata", "/data/metadata/" + getAppName(), "/config/metadata", new String[] {".*"},
                       new String[] {".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_AFFECTS_DB, false);
    addDirectoryMapper(getSlashAppName() + "/config/metadata", "/config/extensions/base", null, new String[] {".*"},
                       new String[] {".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_AFFECTS_DB, false);
    addDeployOnlyDirectoryMapper("/config/misc");
    // The platform and app paramdefs share one source file name, so they are renamed with pl- and
    // app- prefixes to keep them apart in /data/params and /config/params.
    addFileMapper("/platform/config/params/paramdefs.xml", "/data/params/pl-paramdefs.xml", "/config/params/pl-paramdefs.xml", FLAG_NONE);
    addFileMapper(getSlashAppName() + "/config/params/paramdefs.xml", "/data/params/app-paramdefs.xml", "/config/params/app-paramdefs.xml", FLAG_NONE);
    // Example plugins from the platform and the app merge into /config/plugins as configurable and
    // optional. The long exclude lists keep out sources, tests, templates, archives, signing files
    // and the listed document subfolders.
    addDirectoryMapper("/platform/toolkit/examples/plugins", "/config/plugins", "/config/plugins", new String[] {".*"},
                       new String[] {".*/stylereports-printing/.*", ".*/src/.*", ".*/test/.*", ".*.template", ".*.zip", ".*/placeholder.txt",
                                     ".*/ActiveX/.*", ".*/document/src/IR.*", ".*/document/classes/IR.*", ".*/imageright/.*",
                                     ".*/instructions.txt", ".*.bat", ".*.pvk", ".*.spc", ".*TemplateRunner.*"}, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addDirectoryMapper(getSlashAppName() + "/toolkit/examples/plugins", "/config/plugins", "/config/plugins", new String[] {".*"},
                       new String[] {".*/src/.*", ".*/test/.*", ".*.template", ".*.zip", ".*/placeholder.txt",
                                     ".*/document/IR.*", ".*/document/classes/IR.*", ".*/imageright/.*", ".*/testplugins/.*"}, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addDirectoryMapper("/platform/toolkit/gwservices", "/config/plugins/gwservices", "/config/plugins/gwservices", new String[] {".*"},
                       new String[] {".*/src/.*", ".*/test/.*", ".*/services/.*", ".*/classes/.*"}, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    // The app service toolkit additionally excludes the named command-line, soap, examples and
    // plugin jars from its lib folder.
    addDirectoryMapper(getSlashAppName() + "/toolkit/gwservices", "/config/plugins/gwservices", "/config/plugins/gwservices", new String[] {".*"},
                       new String[] {".*/src/.*", ".*/test/.*", ".*/placeholder.txt", ".*/services/.*", ".*/classes/.*",
                                     ".*/lib/gw-cmdline*.jar", ".*/lib/gw-soap*.jar", ".*/lib/gw-examples*.jar", ".*/lib/gw-plugin*.jar"}, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addDeployOnlyDirectoryMapper("/config/plugins");
    addAppConfigDirectoryMapper("plugins");
    // The second argument is a single-element array, here naming only the profiler override file.
    addAppConfigDirectoryMapper("profiler", new String[] {".*/profiler.properties.override"});
    addAppConfigDirectoryMapper("registry");
    addPlatformConfigDirectoryMapper("scheduler", FLAG_NONE);
    addAppConfigDirectoryMapper("scheduler");
    addPlatformConfigDirectoryMapper("security", FLAG_NONE);
    addAppConfigDirectoryMapper("security");
    addPlatformConfigDirectoryMapper("reporting", FLAG_NONE);
    addAppConfigDirectoryMapper("reporting");
    addPlatformConfigDirectoryMapper("search", FLAG_NONE);
    addAppConfigDirectoryMapper("search");
    addDirectoryMapper("/platform/config/templates", "/config/templates", "/config/templates", new String[] {".*"},
                       new String[] {}, FLAG_CONFIGURABLE | FLAG_OPTIONAL, true);
    addAppConfigDirectoryMapper("templates", FLAG_CONFIGURABLE | FLAG_OPTIONAL);
    // Only the xsd files of the tools config are taken, from both the platform and the app trees.
    addPlatformConfigDirectoryMapper("tools", new String[] {".*.xsd"});
    addAppConfigDirectoryMapper("tools", new String[] {".*.xsd"});
    // Typelists under a test folder are held back; addPlatformTestFiles later maps the app's
    // typelists/test xml into the same /config/typelists destination.
    addAppConfigDirectoryMapper("typelists", new String[] {".*.xml"}, new String[] {".*/test/.*"}, FLAG_AFFECTS_DB | FLAG_CONFIGURABLE | FLAG_PRESERVE);
    // The web config leaves out webresources here, because the webresources trees are mapped
    // explicitly below.
    addPlatformConfigDirectoryMapper("web", new String[] {".*/webresources/.*"});
    addAppConfigDirectoryMapper("web", new String[] {".*/webresources/.*"});
    // Web resources from the platform and the app go to /webresources with third path
    // "/resources", minus any css folder; the css and properties files are handled by the next
    // four calls.
    addDirectoryMapper("/platform/webresources", "/webresources", "/resources", new String[] {".*"}, new String[] {".*/css/.*"},
                       FLAG_CONFIGURABLE, true);    //deploy these resources
    addDirectoryMapper(getSlashAppName() + "/webresources", "/webresources", "/resources", new String[] {".*"}, new String[] {".*/css/.*"},
                       FLAG_CONFIGURABLE, true);    //deploy these resources
    addDirectoryMapper("/platform/webresources", "/config/display", null,
                       new String[] {".*ext.css", ".*ext.properties"}, new String[] {}, FLAG_CONFIGURABLE, true);    //deploy the _ext files
    addDirectoryMapper(getSlashAppName() + "/webresources", "/config/display", null,
                       new String[] {".*ext.css", ".*ext.properties"}, new String[] {}, FLAG_CONFIGURABLE, true);    //deploy the _ext files
    // With this split, "main.css" goes to display/base, while "main_ext.css" goes only to
    // /config/display through the calls above.
    addDirectoryMapper("/platform/webresources", "/config/display/base", null,
                       new String[] {".*.css", ".*.properties"}, new String[] {".*ext.css", ".*ext.properties", ".*trans.css"}, FLAG_NONE, true);//deploy the *.css and *.properties UNLESS *ext.css, *ext.properties or *trans.css
    // Uses a null source, like the /config/lib mapping in the jar group, and names the trans and
    // internaltools css files that the platform base mapping above excludes.
    addDirectoryMapper(null, "/config/display/base", "/resources",
                       new String[] {".*internaltools.css", ".*trans.css", ".*print_trans.css"}, new String[] {}, FLAG_CONFIGURABLE, true); //deploy the internaltools and trans css files
    addDeployFile("/webresources/javascript/global.js", "/resources/javascript/global.js");
    addPlatformConfigDirectoryMapper("xsd", FLAG_NONE);
    addFileMapper("/platform/webresources/index.html", "/webresources/index.html", "/index.html", FLAG_NONE);
  }

  private void addPlatformToolkitFiles() {
    final String PLATFORM_TOOLKIT_DIR = "/platform/toolkit";
    final String PRODUCT_TOOLKIT_DIR = getSlashAppName() + "/toolkit";
    // For an app named "abc" these become "/gen/abctoolkit" and getSlashAppName() +
    // "/toolkit/abcutil/src".
    String PRODUCT_TOOLKIT_GEN_DIR = "/gen/" + getAppName() + "toolkit";
    String UTIL_SRC_DIR = "/util/src";
    String PLATFORM_PLUGIN_SRC_DIR = PLATFORM_TOOLKIT_DIR + "/base/src";
    String PRODUCT_PLUGIN_SRC_DIR = PRODUCT_TOOLKIT_DIR + "/" + getAppName() + "util/src";
    //add the platform and application toolkit files to /data
    addDirectoryMapper(PRODUCT_TOOLKIT_GEN_DIR, "/data/toolkit", null, new String[] {".*"},
                       new String[] {".*/doc/.*", ".*/wsdl/.*", ".*/lib/gw-soap-" + getAppName() + ".*", ".*/stylereports-printing/.*", ".*/document/.*.template",
                                     ".*/document/.*.zip", ".*/placeholder.txt",
                                     ".*/document/ActiveX/.*", ".*/document/src/IR.*", ".*/document/classes/IR.*", ".*/document/.*/imageright/.*",
                                     ".*/document/instructions.txt", ".*/document/.*.bat", ".*/document/.*.pvk", ".*/document/.*.spc",
                                     ".*/document/.*TemplateRunner.*", ".*/testplugins/.*"}, FLAG_NONE, true); //generated, not including .zip
    // The util, platform plugin and app plugin sources all merge into one /data/toolkit/src
    // directory.
    addDirectoryMapper(UTIL_SRC_DIR, "/data/toolkit/src", null, new String[] {".*"}, new String[] {}, FLAG_NONE, true);//all the util files
    addDirectoryMapper(PLATFORM_PLUGIN_SRC_DIR, "/data/toolkit/src", null, new String[] {".*"}, new String[] {}, FLAG_NONE, true);
    addDirectoryMapper(PRODUCT_PLUGIN_SRC_DIR, "/data/toolkit/src", null, new String[] {".*"}, new String[] {}, FLAG_NONE, true);
    addDirectoryMapper(PLATFORM_TOOLKIT_DIR + "/doc", "/data/toolkit/doc", null, new String[] {".*"}, new String[] {}, FLAG_NONE, true);//the doc dir
    addDirectoryMapper(PRODUCT_TOOLKIT_DIR + "/doc", "/data/toolkit/doc", null, new String[] {".*"}, new String[] {}, FLAG_NONE, true);//the doc dir
  }

  private void addPlatformJarFiles() {
    //deploy all the jar files to /data/WEB-INF and /WEB-INF
    addDirectoryMapper("/platform/lib", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[] {".*"}, new String[] {".*.iml"},
                       FLAG_NONE, false);
    // The app lib path is written as "/" + getAppName() here, not getSlashAppName() as in most
    // other groups.
    addDirectoryMapper("/" + getAppName() + "/lib", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[] {".*"}, new String[] {".*.iml"},
                       FLAG_NONE, false);
    addDirectoryMapper("/dist", "/data/WEB-INF/lib", "/WEB-INF/lib",
                       new String[] {".*/gw-platform.jar", ".*/gw-commons.jar", ".*/gw-cmdline.jar", ".*/gw-examples.jar", ".*/gw-plugin.jar",
                                     ".*/gw-util.jar", ".*/gw-" + getAppName() + ".jar", ".*/gw-examples-" + getAppName() + ".jar", ".*/gw-plugin-" + getAppName() + ".jar", ".*/gw-" + getAppName() + "-version.jar", ".*/gw-entity-" + getAppName() + ".jar"},
                       new String[] {}, FLAG_NONE, false); //platform core jar files
    addDirectoryMapper("/dist", "/data/WEB-INF/lib", null,
                       new String[] {".*/gw-util-test.jar", ".*/gw-platform-test.jar", ".*/gw-" + getAppName() + "-test.jar"},
                       new String[] {}, FLAG_NONE, false); //platform test jar files
    // The servlet and jsp API jars go to /data/dictionary here; the test group's lib-test mapping
    // excludes jsp-api.jar from WEB-INF/lib.
    addFileMapper("/platform/lib-test/servlet-api.jar", "/data/dictionary/servlet-api.jar", null, FLAG_NONE);
    addFileMapper("/platform/lib-test/jsp-api.jar", "/data/dictionary/jsp-api.jar", null, FLAG_NONE);
    // A text file is copied to /config/lib/readme.txt. The null-source mapping below gives that
    // folder the "/WEB-INF/lib" third path as a configurable directory.
    addFileMapper("/build/copy_to_lib_directory.txt", "/config/lib/readme.txt", null, FLAG_NONE);
    addDirectoryMapper(null, "/config/lib", "/WEB-INF/lib", new String[] {".*"}, new String[] {}, FLAG_CONFIGURABLE, true);
  }

  private void addStudioProjectFiles() {
    // The studio project and module files are renamed on the way: "abc-deployed-project.xml"
    // becomes /data/studio/project.xml.
    addFileMapper("/" + getAppName() + "/studio/projects/" + getAppName() + "-deployed-project.xml", "/data/studio/project.xml", null, FLAG_NONE);
    addFileMapper("/" + getAppName() + "/studio/projects/" + getAppName() + "-deployed-module.xml", "/data/studio/module.xml", null, FLAG_NONE);
  }

  private void addPlatformTestFiles() {
    // Adds the app's config override, then every lib-test jar except the .iml files and
    // jsp-api.jar, which the jar group already puts in /data/dictionary.
    addAppConfigFileMapper("config-override.xml");
    //jars needed for test
    addDirectoryMapper("/platform/lib-test", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[] {".*"}, new String[] {".*.iml", ".*/jsp-api.jar"},
                       FLAG_NONE, false);
    //files for the dev config and application smoketests
    addFileMapper("/platform/config/pl-dev-config-mapping.xml", "/config/pl-dev-config-mapping.xml", "/config/pl-dev-config-mapping.xml", FLAG_CONFIGURABLE);
    // Pairs the app dev config mapping with the platform one registered just above.
    addAppConfigFileMapper("dev-config-mapping.xml");
    // The template and the real dev logging file both target /config/logging/logging.properties;
    // keep these two calls in this order.
    addFileMapper(getSlashAppName() + "/config/logging/logging-dev.properties.template", "/config/logging/logging.properties", "/config/logging/logging.properties", FLAG_CONFIGURABLE);
    addFileMapper(getSlashAppName() + "/config/logging/logging-dev.properties", "/config/logging/logging.properties", "/config/logging/logging.properties", FLAG_CONFIGURABLE);
    // The platform and app smoke tests, including the perf variants, each get their own subfolder
    // under /config/smoketests.
    addDirectoryMapper("/platform/smoketests", "/config/smoketests/platform", "/smoketests/platform", FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/smoketests", "/config/smoketests/application", "/smoketests/application", FLAG_CONFIGURABLE, true);
    addDirectoryMapper("/platform/toolkit/perf/smoketests", "/config/smoketests/perf/platform", "/smoketests/perf/platform", FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/toolkit/perf/smoketests", "/config/smoketests/perf/application", "/smoketests/perf/application", FLAG_CONFIGURABLE, true);
    // These put back the perfactions and SmokeTests class folders that the resources mappings in
    // the config group exclude.
    addDirectoryMapper("/platform/config/resources/classes/perfactions", "/config/resources/classes/perfactions", "/config/resources/classes/perfactions", FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/config/resources/classes/perfactions", "/config/resources/classes/perfactions", "/config/resources/classes/perfactions", FLAG_CONFIGURABLE, true);
    addDirectoryMapper("/platform/config/resources/classes/SmokeTests", "/config/resources/classes/SmokeTests", "/config/resources/classes/SmokeTests", FLAG_CONFIGURABLE, true);
    addDirectoryMapper(getSlashAppName() + "/config/resources/classes/SmokeTests", "/config/resources/classes/SmokeTests", "/config/resources/classes/SmokeTests", FLAG_CONFIGURABLE, true);
    // Test data, sampledata xls files and generated sampledata all merge into /config/testdata.
    addDirectoryMapper(getSlashAppName() + "/testdata", "/config/testdata", "/testdata", FLAG_CONFIGURABLE, false);
    addDirectoryMapper(getSlashAppName() + "/sampledata", "/config/testdata", "/testdata", new String[] {".*.xls"}, new String[] {}, FLAG_CONFIGURABLE, false);
    addDirectoryMapper(getSlashAppName() + "/sampledata/gen", "/config/testdata", "/testdata", FLAG_CONFIGURABLE, false);
    addFileMapper(getSlashAppName() + "/gw-version.properties", "/config/gw-version.properties", "/WEB-INF/classes/gw-version.properties", FLAG_CONFIGURABLE);
    // In test builds, the app-named web.xml is mapped to /data/WEB-INF/web.xml, the same file the
    // deploy group registers with addDeployFile.
    addFileMapper("/platform/deploy/WEB-INF/" + getAppName() + ".web.xml", "/data/WEB-INF/web.xml", "/WEB-INF/web.xml", FLAG_CONFIGURABLE);
    addDirectoryMapper("/dist", "/data/WEB-INF/lib", "/WEB-INF/lib", new String[] {".*/gw-.*-test.jar"}, new String[] {}, FLAG_NONE, false);
    // The platform test metadata keeps the metadataproperties exclusions, but the app test
    // metadata below has none.
    addDirectoryMapper("/platform/config/metadata/test", "/data/metadata/test", "/config/metadata/test", new String[] {".*"},
                       new String[] {".*/metadataproperties.xml", ".*/metadataproperties_dev.xml"}, FLAG_NONE, false);
    addDirectoryMapper(getSlashAppName() + "/config/metadata/test", "/data/metadata/test", "/config/metadata/test", new String[] {".*"},
                       new String[] {}, FLAG_NONE, false);
    // The dev variant of metadataproperties that the config group excludes is mapped here, for
    // test builds only.
    addFileMapper(getSlashAppName() + "/config/metadata/metadataproperties_dev.xml", "/data/metadata/metadataproperties_dev.xml", "/config/metadata/metadataproperties_dev.xml", FLAG_NONE);
    // Adds back the geodata files ending in "test.txt" that the config group held back.
    addPlatformConfigDirectoryMapper("geodata", new String[] {".*test.txt"}, new String[] {}, FLAG_NONE);
    addPlatformConfigDirectoryMapper("web", new String[] {".*/test/.*"}, new String[] {}, FLAG_CONFIGURABLE);
    // Maps internalServices again with no exclusions, so ITestHarnessAPI.wsdd is included in test
    // builds.
    addDirectoryMapper("/platform/deploy/internalServices", "/data/WEB-INF", "/WEB-INF", FLAG_NONE, true);
    addDirectoryMapper(getSlashAppName() + "/deploy/internalServices", "/data/WEB-INF", "/WEB-INF", FLAG_NONE, true);
    addDirectoryMapper(getSlashAppName() + "/config/typelists/test", "/config/typelists", "/config/typelists", new String[] {".*.xml"}, new String[] {}, FLAG_AFFECTS_DB | FLAG_CONFIGURABLE | FLAG_PRESERVE, true);
    // The soap jar excluded from the generated toolkit is mapped here on its own, with "abc"
    // giving "/gen/abctoolkit/lib/gw-soap-abc.jar" and a third path under
    // /config/plugins/Gosu/lib.
    addFileMapper("/gen/" + getAppName() + "toolkit/lib/gw-soap-" + getAppName() + ".jar", "/data/toolkit/lib/gw-soap-" + getAppName() + ".jar", "/config/plugins/Gosu/lib/gw-soap-" + getAppName() + ".jar", FLAG_NONE);
  }

  /**
   * Subclasses can call this with a config folder name. For example, "display" places the warning
   * text at /config/display/base/DO_NOT_EDIT_THESE_FILES.txt with no third path.
   */
  protected void addDoNotEditWarningFile(String folder) {
    addFileMapper("/build/copy_to_base_directories.txt", "/config/" + folder + "/base/DO_NOT_EDIT_THESE_FILES.txt", null, FLAG_NONE);
  }
}
