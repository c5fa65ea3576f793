/*
 * Command-line tool that writes the scheduler configuration schema to a file named by the required
 * destfile option. addOptions registers the option, and createTool copies its value into _destFile
 * and returns this same object as the tool. runTool then logs the path and hands it, with the
 * application code, to SchedulerConfigSchemaGenerator. _destFile is set only in createTool, so
 * runTool depends on that call coming first.
 */
package com.elnovio.pl.system.scheduler.config.tools;

import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.PLLoggerCategory;
import gw.api.system.server.Runlevel;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class SchedulerConfigSchemaGeneratorTool extends ConfigToolMain
    implements ConfigTool
{
  private static final Option DEST_FILE_OPT;

  protected String _destFile;


  /**
   * OptionBuilder in commons-cli keeps its settings in static state until create builds the Option
   * and resets it, so these calls must stay together and in this order.
   */
  static
  {
    OptionBuilder.withArgName("destfile");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination file");
    DEST_FILE_OPT = OptionBuilder.create("destfile");
  }


  public static void main( String[] args ) throws Throwable
  {
    new SchedulerConfigSchemaGeneratorTool().execute( args );
  }


  protected ConfigTool createTool( CommandLine cmdLine )
  {
    // getOpt returns "destfile", so this reads the value given for the option registered in
    // addOptions.
    _destFile = cmdLine.getOptionValue( DEST_FILE_OPT.getOpt() );
    return this;
  }


  protected void addOptions( Options options )
  {
    options.addOption( DEST_FILE_OPT );
  }


  protected String getShortName()
  {
    return "SchedulerConfigSchemaGenerator";
  }


  public void runTool() throws Exception
  {
    PLLoggerCategory.SYSOUT.info( "Generating {}", _destFile );
    // The schema is generated for the application code that Version reports.
    SchedulerConfigSchemaGenerator.generateSchema( _destFile, Version.getAppCode() );
  }

  public String getLongName()
  {
    return "Elnovio Scheduler Config Schema Generator";
  }

  protected Runlevel getRequiredRunlevel()
  {
    // The tool declares that it needs no runlevel.
    return Runlevel.NONE;
  }
}
