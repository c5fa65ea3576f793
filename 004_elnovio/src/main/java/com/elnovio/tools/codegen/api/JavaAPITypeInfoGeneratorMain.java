/*
 * Command-line entry point: main builds the tool and calls execute with the arguments. runTool
 * derives the module directory from the product and calls generateJavaApiTypeInfo. That method
 * first runs initMDService, which sets up Gosu, type loaders, logging, locales, the limited
 * metadata directories, the class generator and the QDox parser. It then runs
 * JavaAPITypeInfoGenerator over the app's modules.
 */
package com.elnovio.tools.codegen.api;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;
import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.i18n.NoCurrentLocaleProvider;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoaderCodegenUtil;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.tools.codegen.AbstractCodegenTool;
import com.elnovio.tools.entitygen.ClassGenerator;
import com.elnovio.tools.entitygen.ClassGeneratorImpl;
import com.elnovio.tools.entitygen.EmptyDirectory;
import com.elnovio.tools.entitygen.EntityGenDependencies;
import com.elnovio.tools.entitygen.EntityGenerator;
import com.elnovio.tools.entitygen.qdox.QDoxParserImpl;
import com.elnovio.tools.entitygen.reflect.ReflectionSourceRecordProvider;

import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JavaAPITypeInfoGeneratorMain extends AbstractCodegenTool
{
  public static void main(String[] args) throws Throwable
  {
    new JavaAPITypeInfoGeneratorMain().execute(args);
  }

  @Override
  public void runTool() throws Exception
  {
    try
    {
      String devHome = getDevRoot().getPath();
      // Product pl maps to platform, and any other product p maps to app-p; the result becomes
      // majorDir, under which module directories are looked up.
      String moduleGroup = "pl".equals(_product) ? "platform" : "app-" + _product;

      generateJavaApiTypeInfo(devHome, _p4Command, _product, moduleGroup);
    }
    catch(Exception e)
    {
      // The trace is printed to stderr before the exception is rethrown unchanged.
      e.printStackTrace(System.err);
      throw e;
    }
  }

  @Override
  protected String getShortName()
  {
    return "Java API Type Info Generator";
  }

  public static void generateJavaApiTypeInfo(String devHome, String p4Cmd, String app, String majorDir)
  {
    final String title = app.toUpperCase() + " JAVA TYPEINFO GEN:";
    initMDService(devHome, p4Cmd, app);

    System.out.println(title + " " +
            "devHome=" + devHome + ", " +
            "p4Command=" + p4Cmd + ", " +
            "app=" + app);

    JavaAPITypeInfoGenerator javaAPITypeInfoGenerator = new JavaAPITypeInfoGenerator();
    javaAPITypeInfoGenerator.generateJavaTypeInfoForApp(devHome, majorDir, app);
  }

  public static void initMDService(String devHome, String p4Command, String app)
  {
    try
    {
      GosuUtil.initializeGosu();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    // Only Gosu class and test directories that exist are registered with the type system, before
    // the entity and typelist loaders are initialised.
    final List<File> allFiles = new ArrayList<File>(CommonsConfigResourceKeys.GOSU_CLASSES_DIR.getDir().resolveFilesThatExist());
    TypeSystem.installGosuLoaders(allFiles,
            CommonsConfigResourceKeys.GOSU_TEST_DIR.getDir().resolveFilesThatExist());
    LoggerFactory.configureDefault();

    DataTypeFactoryImpl.init();
    CarbonEntityTypeLoader.initDefault();
    TypelistTypeLoader.initDefault();
    NoCurrentLocaleProvider.init();
    LocaleFactoryImpl.init();

    // Metadata is loaded up to "pl" for the platform, otherwise up to the app's test module
    String highestModule;
    if ("pl".equals(app))
    {
      highestModule = "pl";
    }
    else
    {
      highestModule = app + "-test";
    }
    // Metadata is restricted to the modules up to highestModule, with an empty second directory.
    MetadataLoaderCodegenUtil.setLoaderDirs(EntityGenerator.createLimitedMetadataMultiDir(app, highestModule),
        EmptyDirectory.INSTANCE);
    ClassGenerator classGenerator = EntityGenDependencies.getClassGenerator();
    // An already registered class generator is kept; a new one is created for devHome and
    // p4Command only when none exists.
    if (classGenerator == null)
    {
      ClassGeneratorImpl.init(devHome, p4Command);
    }
    QDoxParserImpl.init(devHome, app);
    ReflectionSourceRecordProvider.init();
  }
}
