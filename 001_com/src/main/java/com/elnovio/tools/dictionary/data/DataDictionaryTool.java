/*
 * Command-line tool that writes an HTML data dictionary into the directory given by destdir.
 * createTool stores that directory with a trailing separator. runTool starts the table metadata
 * factory, logs the product and version details, installs the screen reference writer for PCF
 * data, and then hands off to DataDictionaryHtmlWriter. A failed PCF mapping does not stop the
 * run: the writer is cleared and the dictionary is written without PCF data. main exits the JVM
 * with status 0 once execute returns normally.
 */
package com.elnovio.tools.dictionary.data;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.dictionary.data.html.DataDictionaryHtmlWriter;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class DataDictionaryTool extends ConfigToolMain implements ConfigTool
{
  private static final Option DICTIONARY_DIR_OPT =
    OptionBuilder.withArgName( "destdir" )
      .hasArg()
      .isRequired()
      .withDescription( "Destination of dictionary output" )
      .create( "destdir" );

  private String _dictionaryDir;


  protected ConfigTool createTool( CommandLine cmdLine )
  {
    // Appending the separator lets file names be concatenated directly; for example, "out" becomes
    // "out/" on a Unix-style file system.
    _dictionaryDir = cmdLine.getOptionValue( DICTIONARY_DIR_OPT.getOpt() ) + File.separator;
    return this;
  }

  @Override
  protected String getShortName()
  {
    return "DataDictionary";
  }

  protected void addOptions( Options options )
  {
    options.addOption( DICTIONARY_DIR_OPT );
  }

  public String getLongName()
  {
    return "Elnovio Data Dictionary";
  }

  public void runTool()
    throws Exception
  {
    DatabaseDependencies.getTableMetadataFactory().start();

    PLLoggerCategory.CONFIG.info( "Writing data dictionary to " + _dictionaryDir );
    PLLoggerCategory.CONFIG.info( "Product Name: " + Version.getAppName() );
    PLLoggerCategory.CONFIG.info( "Product Version: " + Version.getAppVersion() );
    PLLoggerCategory.CONFIG.info( "Customer Version: " + Version.getCustomerVersion() );

    PLLoggerCategory.CONFIG.info( "Starting PCF mapping ..." );
    try
    {
      DictionaryWriterUtil.setScreenRefWriter( ScreenRefWriterImpl.instance() );
    }
    catch ( Exception e )
    {
      PLLoggerCategory.CONFIG.error( "Exception during PCF mapping - no PCF data will be in dictionary.", e );
      // Cleared to null so the dictionary is still written, just without PCF references.
      DictionaryWriterUtil.setScreenRefWriter( null );
    }
    PLLoggerCategory.CONFIG.info( "Finished PCF mapping." );

    new DataDictionaryHtmlWriter().write( _dictionaryDir );
  }

  /**
   * Application entry point.
   *
   * @param args Command-line arguments
   */
  public static void main( String[] args ) throws Throwable
  {
    new DataDictionaryTool().execute( args );
    // Reached only when execute returns; an exception from execute propagates out of main instead.
    System.exit( 0 );
  }
}
