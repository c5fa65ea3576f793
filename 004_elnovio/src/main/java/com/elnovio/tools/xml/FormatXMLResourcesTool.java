/*
 * Rewrites the XML configuration files of one product's modules in the diff-friendly format.
 * runTool first collects resource specs from PLXMLResourceRegistry plus an optional product
 * registry class found by name, then, for the product module and its -test module, resolves each
 * spec's path under the module root and walks it, reparsing each matching file. Each file's new
 * content goes into a FileBuffer handed with the original file to the shared PerforceUtil. _app,
 * set from -productName in createTool, drives every step.
 */
package com.elnovio.tools.xml;

import com.google.common.collect.Iterables;
import com.elnovio.commons.util.FileBuffer;
import com.elnovio.commons.util.PerforceUtil;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.resources.ResourceRegistry;
import com.elnovio.tools.resources.ResourceSpec;
import com.elnovio.util.FileUtil;

import gw.api.system.server.Runlevel;
import gw.util.StreamUtil;
import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Reformats xml resources in the modules of the given product and opens changed files for edit in perforce.
 */
public class FormatXMLResourcesTool extends ConfigToolMain implements ConfigTool
{
  /**
   * ResourceRegistry lives in com.elnovio.tools.resources, so these give that package name and the
   * suffix XMLResourceRegistry, which getCustomRegistryClassName joins around the upper-cased
   * product name.
   */
  private static final String RESOURCE_REGISTRY_PACKAGE_NAME = ResourceRegistry.class.getPackage().getName();
  private static final String RESOURCE_REGISTRY_CLASS_NAME = "XML" + ResourceRegistry.class.getSimpleName();

  private static final Option PRODUCT_NAME;

  static
  {
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "product to update" );
    PRODUCT_NAME = OptionBuilder.create( "productName" );
  }

  public static void main( String[] args ) throws Throwable
  {
    new FormatXMLResourcesTool().execute( args );
  }

  private final PerforceUtil _p4 = new PerforceUtil();
  private String _app;

  protected void addOptions( Options options )
  {
    options.addOption( PRODUCT_NAME );
  }

  protected ConfigTool createTool( CommandLine cmdLine )
  {
    _app = cmdLine.getOptionValue( PRODUCT_NAME.getOpt() );
    return this;
  }

  protected String getShortName()
  {
    return getClass().getSimpleName();
  }

  protected Runlevel getRequiredRunlevel()
  {
    return Runlevel.NONE;
  }

  public void runTool() throws Exception
  {
    final Iterable<? extends ResourceSpec> resources = getResourcesToFormat();
    for( String module : getModules() )
    {
      formatModule( module, resources );
    }
  }

  private Iterable<? extends ResourceSpec> getResourcesToFormat() throws IllegalAccessException, InstantiationException
  {
    // The insertion-ordered set keeps PLXMLResourceRegistry first, ahead of any product registry.
    LinkedHashSet<Class<? extends ResourceRegistry>> registryClasses = new LinkedHashSet<Class<? extends ResourceRegistry>>();
    registryClasses.add( PLXMLResourceRegistry.class );

    String appRegistryClassName = getCustomRegistryClassName();
    // A missing product class is only reported and skipped, but a class that is found and does not
    // implement ResourceRegistry makes asSubclass throw ClassCastException, which is not caught
    // here.
    try
    {
      registryClasses.add( Class.forName( appRegistryClassName ).asSubclass( ResourceRegistry.class ) );
    }
    catch( ClassNotFoundException e )
    {
      System.out.println( "Could not find registry class " + appRegistryClassName +
              ". This class determines which XML files to format that are specific to " + _app + "." );
    }

    ArrayList<ResourceSpec> resources = new ArrayList<ResourceSpec>();
    for( Class<? extends ResourceRegistry> registryClass : registryClasses )
    {
      // Each registry needs an accessible no-argument constructor, since newInstance otherwise
      // throws the declared IllegalAccessException or InstantiationException.
      ResourceRegistry resourceRegistry = registryClass.newInstance();
      Iterables.addAll( resources, resourceRegistry.getResourcesToFormat() );
    }
    return resources;
  }

  /**
   * For _app "cc" this gives com.elnovio.tools.resources.CCXMLResourceRegistry.
   */
  private String getCustomRegistryClassName()
  {
    return RESOURCE_REGISTRY_PACKAGE_NAME + "." + _app.toUpperCase() + RESOURCE_REGISTRY_CLASS_NAME;
  }

  /**
   * For _app "pc" this gives [pc, pc-test]; Arrays.asList returns a fixed-size list.
   */
  private List<String> getModules()
  {
    return Arrays.asList( _app, _app + "-test" );
  }

  private void formatModule( String module, Iterable<? extends ResourceSpec> resources ) throws IOException
  {
    File moduleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot( module );
    for( ResourceSpec resourceSpec : resources )
    {
      format( new File( moduleRoot, resourceSpec.getResourceKey().getPath() ), resourceSpec.getFileFilter() );
    }
  }

  /**
   * Recurses through directories with the same filter at every level, so a subdirectory is entered
   * only if the filter accepts it, while a starting path that is a file is formatted whatever its
   * name. listFiles returns null for a missing path, so absent resources are skipped silently.
   */
  private void format( File file, FileFilter filter ) throws IOException
  {
    if( FileUtil.isFile( file ) )
    {
      formatFile( file );
    }
    else
    {
      File[] children = file.listFiles( filter );
      if( children != null )
      {
        for( File child : children )
        {
          format( child, filter );
        }
      }
    }
  }

  /**
   * The whole file is parsed and reserialized in memory before anything touches the file on disk;
   * only then are the buffer and the original file passed to _p4.
   */
  private void formatFile( File file ) throws IOException
  {
    XMLParser<XMLNode> parser = new XMLParser<XMLNode>( (XMLNodeFactory)new SimpleXMLNodeFactory() );
    XMLNode node = parser.parseFile( file, true, null );
    FileBuffer fileBuf = new FileBuffer();
    writeToFileBuffer( node, fileBuf );
    _p4.p4OpenForEditIfChanged( fileBuf, file );
  }

  private void writeToFileBuffer( XMLNode node, FileBuffer fileBuf ) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    node.writeTo( buf, IXMLNodeFormat.DIFF_FRIENDLY );
    StreamUtil.copy( new ByteArrayInputStream( buf.toByteArray() ), fileBuf.getWriter() );
  }

  /**
   * Built from getModules and getCustomRegistryClassName, so it reflects _app and needs createTool
   * to have run first.
   */
  public String getLongName()
  {
    return "Formats XML files in the standard format for modules " + getModules() + ". Applications with custom " +
           "config files to be formatted should define a class named " + getCustomRegistryClassName() + " that " +
           "implements " + ResourceRegistry.class.getName() + ", in order to include those files in the " +
           "formatting.";
  }
}
