/*
 * Command-line entry point that generates typelist and entity sources for one application. It
 * prints progress and sets the delegate's static app name and dev home. It then initializes Gosu,
 * the registry, logging, data types, locales and a metadata loader limited to the relevant
 * modules. One generator runs for the main module with "src"; every app except "pl" also gets one
 * for its "-test" module with "test". All typelist sources are generated before any entity source,
 * and a properties file then records whether the class generator changed files.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoaderCodegenUtil;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.tools.codegen.AbstractCodegenTool;
import com.elnovio.tools.entitygen.qdox.QDoxParserImpl;
import com.elnovio.tools.entitygen.reflect.ReflectionSourceRecordProvider;
import com.elnovio.util.FileUtil;

import gw.config.Registry;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Generates Entity classes from Entity definition files.
 */
public class EntityGenerator extends AbstractCodegenTool {

  public static final String ENTITYGEN_ROOT_DIR = "commons/tools";

  public static void main(String [] args) throws Throwable {
    new EntityGenerator().execute(args);
  }

  @Override
  public void runTool() throws Exception {
    try {
      String devHome = getDevRoot().getPath();
      // Passes the dev root path together with the inherited _p4Command and _product fields.
      EntityGenerator.generateEntities( devHome, _p4Command, _product);
    } catch(RuntimeException e) {
      throw e;
    }
  }

  @Override
  protected String getShortName() {
    return "Entity Generator";
  }

  public static void generateEntities(String devHome, String p4Cmd, String app) throws IOException {
    String title =  // app-title
        app.toUpperCase() + " ENTITY GEN:";
    System.out.println(title + " " + // build-title
        "devHome=" + devHome + ", " +
        "p4Command=" + p4Cmd + ", " +
        "app=" + app);

    // Set EntityGenDelegate's static variables
    EntityGenDelegate.setAppShortName(app);
    EntityGenDelegate.setDevHome(devHome);

    System.out.println(title + " Loading metadata...");

    // For "pl", metadata loads from module "pl" and only the src generator runs. Any other app,
    // for example "abc", loads metadata from "abc-test" downward and generates both "abc" (src)
    // and "abc-test" (test).
    boolean platform = "pl".equals(app);

    String module;
    String devModule;
    if (platform) {
      // No platform-test for PL
      module = "pl";
      devModule = module;
    } else {
      module = app;
      devModule = app + "-test";
    }

    // Initialize Commons and Metadata Service
    initMDService(devHome, p4Cmd, app, devModule);

    // PL only has 1 module
    ArrayList<EntityGeneratorImpl> generators = new ArrayList<EntityGeneratorImpl>();
    generators.add(new EntityGeneratorImpl(module, "src", app));
    if (!platform) {
      generators.add(new EntityGeneratorImpl(devModule, "test", app));
    }

    System.out.println(title + " Generating typelist source...");

    // This loop finishes for every generator before the entity loop starts, so all typelists of
    // both modules are written before any entity source.
    for (EntityGeneratorImpl entityGen : generators) {
      entityGen.genTypelistSources();
    }

    System.out.println(title + " Generating entity source...");

    for (EntityGeneratorImpl entityGen : generators) {
      entityGen.genEntitySources();
    }

    // Records the class generator's changed flag once, after both passes.
    writeChangedFile(EntityGenDependencies.getClassGenerator().didAnyFilesChange(), devHome, app);

    System.out.println(title + " Entity source files written.");
  }

  static void writeChangedFile(boolean change, String devHome, String appName) {
    // With devHome "/dev" and app "abc", this writes "/dev/abccodegen.properties" containing
    // "gw.codegen.abc.changed = true" when files changed.
    String fileName = devHome + "/" + appName + "codegen.properties";
    String fileContents =
        "gw.codegen." + appName + ".changed = " + change;

    try {
      FileUtil.write(new File (fileName), fileContents);
    } catch (IOException ioe) {
      // Wrapped unchecked so this method needs no throws clause.
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Runs a fixed sequence: Gosu and the registry location first, then Gosu class loaders, logging,
   * the data type factory, locales, the limited metadata loader directories, production
   * dependencies and the metadata service, and finally the class generator, QDox parser and
   * reflection provider.
   */
  private static void initMDService(String devHome, String p4Command, String app, String module) {
    try {
      GosuUtil.initializeGosu();
      File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
      Registry.setLocation(file.toURI().toURL());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    List<File> allFiles = new ArrayList<File>(CommonsConfigResourceKeys.GOSU_CLASSES_DIR.getDir().resolveFilesThatExist());
    // Only directories that exist are passed: class directories first, test directories second.
    TypeSystem.installGosuLoaders(allFiles, CommonsConfigResourceKeys.GOSU_TEST_DIR.getDir().resolveFilesThatExist());

    LoggerFactory.configureDefault();

    try {
      // The factory is started through a Startable cast right after init, and any failure is
      // rethrown unchecked.
      DataTypeFactoryImpl.init();
      ((Startable) MetadataDependencies.getDataTypeFactory()).start();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    LocaleFactoryImpl.init();

    // Prevent loading of any modules above the highest-level module of interest.
    MultiDirectory metadataDir = createLimitedMetadataMultiDir(app, module);
    MetadataLoaderCodegenUtil.setLoaderDirs(metadataDir, EmptyDirectory.INSTANCE);

    ProductionMetadataDependencySet.setDependencies();
    EntityGenMDService.init(metadataDir);

  ClassGenerator classGenerator = EntityGenDependencies.getClassGenerator();
    // A class generator installed before this call is kept; otherwise ClassGeneratorImpl.init is
    // called with devHome and p4Command.
    if (classGenerator == null) {
      // Only create a class generator if none has been set already
      ClassGeneratorImpl.init(devHome, p4Command);
    }
    QDoxParserImpl.init(devHome, app);
    ReflectionSourceRecordProvider.init();
  }

  /**
   * Walks every module name in configured order and keeps each module from highestModule onward,
   * except the app's "-ext" module. For example, order [abc-test, abc-ext, abc, pl] with
   * highestModule "abc-test" keeps abc-test, abc and pl. An unknown highestModule yields no
   * modules.
   */
  public static MultiDirectory createLimitedMetadataMultiDir(String app, String highestModule) {
    MultiDirectory mainMultiDir = CommonsConfigResourceKeys.METADATA_DIR.getDirs();
    LinkedHashMap<String, File> filesByModule = new LinkedHashMap<String, File>();
    boolean include = false;
    String extensionModule = app + "-ext";
    for ( String module : ConfigFileAccess.INSTANCE.get().getAllModuleNames()) {

      if ( highestModule.equals(module) ) {
          include = true;
      }

      // Don't load any metadata in the form of extensions

      if ( include && !module.equals(extensionModule) ) {
          filesByModule.put(module, mainMultiDir.getFileForModule(module));
      }
    }

    // The LinkedHashMap preserves the walk order in the directory array as well.
    return new MultiDirectory(filesByModule, filesByModule.values().toArray(new File[filesByModule.size()]));
  }
}
