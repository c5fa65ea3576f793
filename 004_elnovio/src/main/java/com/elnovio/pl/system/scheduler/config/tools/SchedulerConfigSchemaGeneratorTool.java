/*
 * Command-line tool that writes the scheduler configuration schema to a destination file. main
 * passes the arguments to the inherited execute method. addOptions registers the required destfile
 * option, and createTool stores its value and returns this same object as the tool. runTool then
 * hands that path and the enabled product's code to SchedulerConfigSchemaGenerator.generateSchema,
 * so createTool has to run before runTool.
 */
package com.elnovio.pl.system.scheduler.config.tools;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Generates the schema for the scheduler configuration file
 *
 * @see SchedulerConfigSchemaGenerator
 */

public class SchedulerConfigSchemaGeneratorTool 
  extends ConfigToolMain
  implements ConfigTool {  
  
  // arguments
  private static final Option DEST_FILE_OPT;
  /**
   * Holds the destfile path; it stays null until createTool sets it.
   */
  private String _destFile;
  
  static {
    // OptionBuilder keeps these settings in static state until create builds the option, so all of
    // these calls must come before create.
    OptionBuilder.withArgName("destfile");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination file");
    DEST_FILE_OPT = OptionBuilder.create("destfile");
  }
  
  public static void main(String[] args) throws Throwable {
    new SchedulerConfigSchemaGeneratorTool().execute(args);
  }
  
  protected ConfigTool createTool(CommandLine cmdLine) {
    _destFile = cmdLine.getOptionValue(DEST_FILE_OPT.getOpt());
    return this;
  }

  protected void addOptions(Options options) {
    options.addOption(DEST_FILE_OPT);
  }

  protected String getShortName() {
    return "SchedulerConfigSchemaGenerator"; 
  }
  
  public void runTool() throws Exception { 
    SchedulerConfigSchemaGenerator.generateSchema( _destFile, GWProduct.getEnabledProduct().getProductCode() );
  }

  public String getLongName() {
    return "Elnovio Scheduler Config Schema Generator";
  }
  
}
