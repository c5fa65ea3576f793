/*
 * Command-line entry point that reads the application root, output archive and exclude
 * directories, then passes them to ChangedConfigZipTool.writeConfigToArchive. The options built in
 * the static block are registered in addOptions and read back by their short names in doExecute.
 * getExcludePaths puts the user's exclude directories first and then appends the standard build
 * and source directories, so those are excluded on every run.
 */
package com.elnovio.tools.config;

import gw.pl.main.SimpleToolMain;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TPath;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ChangedConfigZipToolMain extends SimpleToolMain
{
  /**
   * Build output and source directories excluded on every run; each is resolved against the
   * configuration directory while walking.
   */
  public static final Set<TPath> MODULE_EXCLUDE_DIRS = Collections.unmodifiableSet(
      new HashSet<TPath>(
          Arrays.asList( TPath.parse( "./classes" ),
                         TPath.parse( "./build" ),
                         TPath.parse( "./plugins" ),
                         TPath.parse( "./generated" ),
                         TPath.parse( "./out" ),
                         TPath.parse( "./src" ),
                         TPath.parse( "./res" ),
                         TPath.parse( "./target/classes" ) ) ) );
  private static final Option APP_ROOT_DIRECTORY;
  private static final Option OUTPUT_ARCHIVE;
  private static final Option EXCLUDE_DIRS;

  static
  {
    OptionBuilder.withLongOpt( "appRootDirectory" );
    OptionBuilder.withArgName( "directory" );
    OptionBuilder.withDescription( "Application root directory; contains 'modules' directory" );
    OptionBuilder.hasArg();
    APP_ROOT_DIRECTORY = OptionBuilder.create( "a" );

    OptionBuilder.withLongOpt( "outputFile" );
    OptionBuilder.withArgName( "ZIP file name" );
    OptionBuilder.withDescription( "URI of zip output file" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OUTPUT_ARCHIVE = OptionBuilder.create( "o" );

    OptionBuilder.withLongOpt( "excludeDir" );
    // With ';' as separator, "-e a;b" gives the two values a and b.
    OptionBuilder.withValueSeparator( ';' );
    OptionBuilder.withArgName( "directory" );
    OptionBuilder.withDescription( "Semicolon-separated list of directories to exclude." );
    OptionBuilder.hasArgs();
    EXCLUDE_DIRS = OptionBuilder.create( "e" );
  }

  public static void main( String[] args ) throws Exception
  {
    new ChangedConfigZipToolMain().execute( args );
  }

  @Override
  protected void doExecute( CommandLine cmdLine ) throws Exception
  {
    // Without -a, null is passed on and the tool detects the application root itself.
    Path appRootDirectory = cmdLine.hasOption( APP_ROOT_DIRECTORY.getOpt() ) ? Paths.get( cmdLine.getOptionValue( APP_ROOT_DIRECTORY.getOpt() ) ) : null;
    String outputZipFile = cmdLine.getOptionValue( OUTPUT_ARCHIVE.getOpt() );
    // The exclude list is handed to the tool, which keeps it in static state for its walker.
    List<Path> excludePaths = getExcludePaths( cmdLine.getOptionValues( EXCLUDE_DIRS.getOpt() ) );
    ChangedConfigZipTool.writeConfigToArchive( outputZipFile, appRootDirectory, excludePaths );
  }

  protected static void addStandardExcludePaths( List<Path> excludePaths )
  {
    for( TPath tPath : MODULE_EXCLUDE_DIRS )
    {
      // Converted to java.nio paths so they sit in the same list as the user-supplied entries.
      excludePaths.add( Paths.get( tPath.toSystemPathString() ) );
    }
  }


  @Override
  protected void addOptions( Options options )
  {
    super.addOptions( options );

    options.addOption( APP_ROOT_DIRECTORY );
    options.addOption( OUTPUT_ARCHIVE );
    options.addOption( EXCLUDE_DIRS );
  }

  @Override
  protected boolean validateOptions( CommandLine cmdLine )
  {
    return super.validateOptions( cmdLine );
  }

  @Override
  protected String getName()
  {
    return "Generate a Zip archive containing only the changed configuration files for an application";
  }

  protected static List<Path> getExcludePaths( String[] excludePathsArray )
  {
    List<Path> excludePaths = new ArrayList<>();
    // Null when -e is absent; the standard exclusions are still added below.
    if( excludePathsArray != null )
    {
      for( String exDir : excludePathsArray )
      {
        Path exDirPath = Paths.get( exDir );
        ChangedConfigZipTool.LOGGER.info( "Will exclude files under '{}'.", exDirPath );
        excludePaths.add( exDirPath );
      }
    }
    addStandardExcludePaths( excludePaths );
    return excludePaths;
  }

}
