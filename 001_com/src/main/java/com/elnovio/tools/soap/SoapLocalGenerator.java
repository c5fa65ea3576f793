/*
 * Command-line tool that declares a required module option and an optional destPath option, yet
 * running it only logs that it is no longer needed and generates nothing. main builds an instance
 * and hands the raw arguments to execute, which is inherited from AbstractCodegenTool.
 */
package com.elnovio.tools.soap;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.codegen.AbstractCodegenTool;

import gw.api.util.Logger;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class SoapLocalGenerator extends AbstractCodegenTool implements ConfigTool {

  private static final Option DEST_PATH;
  
  private static final Option MODULE;
  
  @Override
  protected String getShortName() {
    return "SoapLocalGenerator";
  }

  static {
    // OptionBuilder keeps its settings in static state until create is called, so each option's
    // builder calls must stay grouped directly before its own create; both options are built once,
    // when the class loads.
    OptionBuilder.withArgName("destPath");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Destination Path (optional)");
    DEST_PATH = OptionBuilder.create("destPath");
    
    OptionBuilder.withArgName("module");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Module");
    MODULE = OptionBuilder.create("module");
  }

  public static void main(String[] args) throws Throwable {
    new SoapLocalGenerator().execute(args);
  }

  @Override
  protected void addOptions(Options options) {
    // The parent's options are registered first so these two are added alongside them rather than
    // replacing them.
    super.addOptions(options);
    options.addOption(DEST_PATH);
    options.addOption(MODULE);
  }

  @Override
  public void runTool() throws Exception {
    Logger.logInfo("SoapLocalGenerator: No longer needed");
  }
}
