/*
 * Command-line entry point that derives the module layout from the product and runs
 * JavaAPITypeInfoGenerator. runTool maps the product to a major directory. generateJavaApiTypeInfo
 * then initializes Gosu, logging, the metadata factories and the QDox parser before any file is
 * scanned. Only then does it create the generator with the helper from newVCSHelper and process
 * the app.
 */
package com.elnovio.tools.codegen.api;

import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.i18n.NoCurrentLocaleProvider;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.tools.codegen.AbstractCodegenTool;
import com.elnovio.tools.entitygen.GitVCSHelper;
import com.elnovio.tools.entitygen.VCSHelper;
import com.elnovio.tools.entitygen.qdox.QDoxParserImpl;
import com.elnovio.tools.entitygen.reflect.ReflectionSourceRecordProvider;

import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;
import gw.logging.LogLevel;

import java.io.IOException;

/**
 * Generates the api typeinfo files needed at runtime.
 */
public class JavaAPITypeInfoGeneratorMain extends AbstractCodegenTool
{
  public static void main(String[] args) throws Throwable
  {
    new JavaAPITypeInfoGeneratorMain().execute(args);
  }

  @Override
  public void runTool() throws Exception {
    try {
      String devHome = getDevRoot().getPath();
      // Product "pl" maps to "platform"; any other product, such as "cc", maps to "app-cc".
      String majorDir = "pl" .equals(_product) ? "platform" : "app-" + _product;
      generateJavaApiTypeInfo(devHome, _p4Command, _product, majorDir);
    }
    catch (Exception e)
    {
      // The stack trace is printed before rethrowing so it appears on stderr even if the caller
      // reports the exception differently.
      e.printStackTrace(System.err);
      throw e;
    }
  }

  @Override
  protected String getShortName() {
    return "Java API Type Info Generator";
  }

  /**
   * Subclasses can override this to supply a different VCSHelper.
   */
  protected VCSHelper newVCSHelper(String p4Command) {
    return new GitVCSHelper();
  }

  public void generateJavaApiTypeInfo(String devHome, String p4Cmd, String app, String majorDir) throws IOException {
    String title = app.toUpperCase() + " JAVA TYPEINFO GEN:";
    initMDService( devHome, app );
    System.out.println(title + " devHome=" + devHome + ", p4Command=" + p4Cmd + ", app=" + app);
    JavaAPITypeInfoGenerator apiTypeInfoGen = new JavaAPITypeInfoGenerator(newVCSHelper(p4Cmd));
    apiTypeInfoGen.generateJavaTypeInfoForApp(devHome, majorDir, app);
  }


  private void initMDService(String devHome, String product)
  {
    // Gosu is initialized only once per execution environment; an IOException from initialization
    // is wrapped as unchecked.
    if( !GosuInitialization.instance( TypeSystem.getExecutionEnvironment() ).isInitialized() )
    {
      try
      {
        GosuUtil.initializeGosu();
      }
      catch( IOException e )
      {
        throw new RuntimeException( e );
      }
    }
    LoggingSystemProvider.get().configureConsoleOnly( LogLevel.WARN );
    DataTypeFactoryImpl.init();
    NoCurrentLocaleProvider.init();
    LocaleFactoryImpl.init();
    // The parser is initialized with the dev root and product that the generator's module paths
    // are built from.
    QDoxParserImpl.init(devHome, product);
    ReflectionSourceRecordProvider.init();
  }

}
