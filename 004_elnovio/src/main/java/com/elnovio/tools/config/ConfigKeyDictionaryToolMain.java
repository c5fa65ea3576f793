/*
 * Command-line entry point that reads two required options, an application name and an output
 * path, and passes them to ConfigKeyDictionaryTool.writeKeysToFile. main hands the arguments to
 * the inherited execute, which works with the options registered in addOptions and checked in
 * validateOptions before doExecute runs.
 */
package com.elnovio.tools.config;

import com.elnovio.main.SimpleToolMain;

import net.sf.cotta.TFile;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ConfigKeyDictionaryToolMain extends SimpleToolMain {

  private static final Option APP_NAME;
  static {
    // OptionBuilder keeps its settings in static state until create consumes them, so these three
    // calls must come directly before create with no other builder use in between.
    OptionBuilder.withDescription("application name");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    APP_NAME = OptionBuilder.create("appName");
  }

  private static final Option DICT_FILE;
  static {
    OptionBuilder.withDescription("output file");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    DICT_FILE = OptionBuilder.create("dictFile");
  }

  protected void doExecute( CommandLine cmdLine ) throws Exception {
    String appName = cmdLine.getOptionValue( APP_NAME.getOpt() );

    // The output path is wrapped as a physical file, so the dictionary is written to the real disk
    // at that path.
    TFile dictFile = new TFile(new PhysicalFileSystem(), TPath.parse(cmdLine.getOptionValue( DICT_FILE.getOpt() )));
    new ConfigKeyDictionaryTool().writeKeysToFile( appName, dictFile );
  }

  protected void addOptions( Options options ) {
    super.addOptions( options );
    options.addOption( APP_NAME );
    options.addOption( DICT_FILE );
  }

  /**
   * Adds no checks of its own; both options are already enforced by their isRequired flags.
   */
  protected boolean validateOptions( CommandLine cmdLine ) {
    if( !super.validateOptions( cmdLine ) ) {
      return false;
    }

    return true;
  }

  protected String getName() {
    return "Configuration key dictionary tool";
  }

  public static void main( String[] args ) throws Exception {
    new ConfigKeyDictionaryToolMain().execute( args );
  }
}
