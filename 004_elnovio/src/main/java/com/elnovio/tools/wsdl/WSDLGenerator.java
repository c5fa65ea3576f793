/*
 * Generates WSDL files for a product's web services. createTool reads the required -productName
 * and -outputRoot options, enables that product, fetches the WSDL registry and sets up the type
 * system, logging, locales, the Gosu registry location and the Axis server kept in _server.
 * runTool loads the outbound SOAP WSDL registry, then writes every selected WSDL, sorted by name,
 * into an api folder under the output root; _registry and _server come only from createTool, so it
 * must run first.
 */
package com.elnovio.tools.wsdl;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;
import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.i18n.NoCurrentLocaleProvider;
import com.elnovio.commons.product.GWProduct;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.system.rule.DefaultGosuClassLoaderSetup;
import com.elnovio.pl.system.webservices.IJavaRpcAPI;
import com.elnovio.pl.system.webservices.typeloader.LocalServiceEndPoint;
import com.elnovio.pl.system.webservices.typeloader.SOAPOutboundRegistry;
import com.elnovio.pl.system.webservices.wsdl.WSDL;
import com.elnovio.pl.system.webservices.wsdl.WSDLRegistry;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;
import gw.api.util.Logger;
import gw.api.webservice.WebServiceClassAnnotation;
import gw.config.CommonServices;
import gw.config.Registry;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.configuration.EngineConfigurationFactoryFinder;
import org.apache.axis.server.AxisServer;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class WSDLGenerator extends ConfigToolMain implements ConfigTool
{
  private String _outputRoot;
  private static final Option PRODUCT_NAME;

  /**
   * OptionBuilder holds its settings in static state that create applies and then resets, so each
   * group of calls must sit directly before its own create.
   */
  static
  {
    OptionBuilder.withArgName( "productName" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "Product name" );
    PRODUCT_NAME = OptionBuilder.create( "productName" );

    OptionBuilder.withArgName( "outputRoot" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "Output root directory" );
    OUTPUT_ROOT = OptionBuilder.create( "outputRoot" );
  }

  protected ConfigTool createTool( final CommandLine cmdLine )
  {
    final String productName = cmdLine.getOptionValue( PRODUCT_NAME.getOpt() );
    _outputRoot = cmdLine.getOptionValue( OUTPUT_ROOT.getOpt() );
    GWProduct.getProduct( productName ).enableProduct();

    _registry = WSDLRegistry.getWSDLRegistry();

    CommonServices.getTypeSystem().initDefaultEnvironment();
    LoggerFactory.configureDefault();

    CarbonEntityTypeLoader.initDefault();
    TypelistTypeLoader.initDefault();
    TypeSystem.initDefaultEnvironment();

    NoCurrentLocaleProvider.init();
    LocaleFactoryImpl.init();
    DefaultGosuClassLoaderSetup.init();

    // Any failure locating the Gosu registry file or converting it to a URL is rethrown unchecked,
    // so createTool needs no throws clause.
    try
    {
      final File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
      Registry.setLocation(file.toURI().toURL());
    }
    catch( Throwable t )
    {
      throw new RuntimeException( "While initializing Gosu", t );
    }

    // setShouldSaveConfig(false) keeps the Axis engine from writing its configuration back when
    // that configuration changes, such as when services are published below.
    final EngineConfiguration axisConfig = EngineConfigurationFactoryFinder.newFactory().getServerEngineConfig();
    _server = new AxisServer( axisConfig );
    _server.setShouldSaveConfig( false );

    return this;
  }

  protected Runlevel getRequiredRunlevel()
  {
    return Runlevel.SHUTDOWN;
  }

  protected String getShortName()
  {
    return "WSDLGenerator";
  }

  public void runTool() throws Exception
  {
    Logger.logInfo( "WSDLGenerator: Initialize" );

    SOAPOutboundRegistry.getInstance().loadWSDL();
    writeAllWSDL( _outputRoot );
  }

  public String getLongName()
  {
    return "WSDLGenerator";
  }

  /**
   * The local URI prefix is set before execute, so it is already in place when createTool and
   * runTool run.
   */
  public static void main( String[] args ) throws Throwable
  {
    LocalServiceEndPoint.setLocalUriPrefix("http://dontuse.defaultvalue.com/");
    new WSDLGenerator().execute( args );
  }

  protected void addOptions( final Options options )
  {
    options.addOption( PRODUCT_NAME );
    options.addOption( OUTPUT_ROOT );
  }

  private static final Option OUTPUT_ROOT;
  private static final String API_DIR = "api";
  private WSDLRegistry _registry;
  protected AxisServer _server;


  /**
   * A missing output root is rejected, not created; only the api folder under it is made, in
   * writeWSDL.
   */
  public void writeAllWSDL( final String outputDir )
  {
    final File outputRoot = new File( outputDir );
    if( !outputRoot.exists() )
    {
      throw new IllegalArgumentException( "output directory '" + outputDir + " does not exist" );
    }
    writeWSDL( _registry.getAllWSDL(), outputRoot, API_DIR );
  }

  /**
   * Writes to outputDir/<name>.wsdl after creating any missing parent folders; the finally block
   * closes the stream even when getWsdl or write throws.
   */
  public void write( final AxisServer server, final File outputDir, final WSDL wsdl )
    throws IOException
  {
    final File wsdlFile = new File( outputDir, wsdl.getName() + ".wsdl" );
    wsdlFile.getParentFile().mkdirs();
    final OutputStream fos = new FileOutputStream( wsdlFile );
    try
    {
      // The address given to getWsdl is the fixed prefix also set in main with the service name
      // appended, so a service named Foo gets that prefix plus Foo.
      fos.write( wsdl.getWsdl( server, "http://dontuse.defaultvalue.com/" + wsdl.getName()).getWsdl() );
    }
    finally
    {
      fos.close();
    }
  }

  protected void outputWsdlToFile( final WSDL wsdl, final File outputDir )
    throws IOException
  {
    write( _server, outputDir, wsdl );
  }

  /**
   * mkdir makes only the last level, which suffices because writeAllWSDL has checked that
   * outputRoot exists; its result is ignored since write calls mkdirs again.
   */
  void writeWSDL( Collection<WSDL> wsInfos, final File outputRoot, final String path )
  {
    final File outputDir = new File( outputRoot, path );
    outputDir.mkdir();
    // Sorting by name gives a stable order of generation and console output; because the
    // comparator sees only names, WSDLs sharing a name collapse and only the first one added is
    // kept.
    Set<WSDL> sortedWsInfo = new TreeSet<WSDL>(
            new Comparator<WSDL>() {
              public int compare(WSDL ws1, WSDL ws2) {
                return ws1.getName().compareTo(ws2.getName());
              }
            }
    );
    sortedWsInfo.addAll( wsInfos );
    for( final WSDL wsdl : sortedWsInfo )
    {
      try
      {
        //Handle publishing via the WebService annotation declaration
        if( shouldGenerateInToolkit( wsdl ) )
        {
          System.out.println( " - generating " + wsdl.getName() + ".wsdl" );
          wsdl.publish( _server );
          outputWsdlToFile( wsdl, outputDir );
        }
      }
      catch( Exception e )
      {
        if( e instanceof RuntimeException )
        {
          throw (RuntimeException)e;
        }
        else
        {
          throw new RuntimeException( e );
        }
      }
    }
  }

  /**
   * IJavaRpcAPI is always generated; any other interface must carry exactly one gw.lang.WebService
   * annotation, and its generateInToolkit flag gives the answer.
   */
  static boolean shouldGenerateInToolkit(WSDL wsdl) {
    IType wsInterface = wsdl.getJavaInterface();
    if( TypeSystem.get( IJavaRpcAPI.class ).equals( wsdl.getJavaInterface() ) )
    {
      //Always output the JavaRpcApi
      return true;
    }
    ITypeInfo wsTypeInfo = wsInterface.getTypeInfo();
    List<IAnnotationInfo> wsAnnotationList = wsTypeInfo.getAnnotation( TypeSystem.getByFullName( "gw.lang.WebService") );
    // Checked only when the JVM runs with assertions enabled.
    assert (wsAnnotationList != null && wsAnnotationList.size() == 1)  : "Web Services must have one declaration of the WebService annotation";
    WebServiceClassAnnotation wsAnnotationVal = (WebServiceClassAnnotation)wsAnnotationList.get( 0 ).getValue();
    return wsAnnotationVal.getGenerateInToolkit();
  }

}
