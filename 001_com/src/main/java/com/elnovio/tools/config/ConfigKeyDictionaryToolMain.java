/*
 * Command-line entry point that takes the required appName and dictFile options and runs
 * ConfigKeyDictionaryTool.writeKeysToFile with them. The options built in the static block are
 * registered in addOptions and read back by name in doExecute.
 */
package com.elnovio.tools.config;

import gw.pl.main.SimpleToolMain;

import net.sf.cotta.TFile;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ConfigKeyDictionaryToolMain extends SimpleToolMain
{
  private static final Option APP_NAME;
  private static final Option DICT_FILE;

  static
  {
    OptionBuilder.withDescription( "application name" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    // These options have no long names, so the short names appName and dictFile are the only names
    // they can be given by.
    APP_NAME = OptionBuilder.create( "appName" );
    OptionBuilder.withDescription( "output file" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    DICT_FILE = OptionBuilder.create( "dictFile" );
  }

  public ConfigKeyDictionaryToolMain()
  {
  }

  @Override
  protected void doExecute( CommandLine cmdLine ) throws Exception
  {
    String appName = cmdLine.getOptionValue( APP_NAME.getOpt() );
    // The path text is parsed as a cotta path on the physical file system, so the dictionary is
    // written to local disk.
    TFile dictFile = new TFile( PhysicalFileSystem.instance, TPath.parse( cmdLine.getOptionValue( DICT_FILE.getOpt() ) ) );
    new ConfigKeyDictionaryTool().writeKeysToFile( appName, dictFile );
  }

  @Override
  protected void addOptions( Options options )
  {
    super.addOptions( options );

    options.addOption( APP_NAME );
    options.addOption( DICT_FILE );
  }

  @Override
  protected boolean validateOptions( CommandLine cmdLine )
  {
    return super.validateOptions( cmdLine );
  }

  @Override
  protected String getName()
  {
    return "Configuration key dictionary tool";
  }
  
  public static void main( String[] args ) throws Exception
  {
    new ConfigKeyDictionaryToolMain().execute( args );
  }
}
