/*
 * Command-line tool that writes a PCF schema to a required destination file, following the same
 * option flow as the reference generator tool. addOptions registers the static -destfile option.
 * createTool stores its value in _destFile and returns this instance. runTool logs the path and
 * calls PCFSchemaGenerator with the application code. _destFile is protected, so subclasses can
 * read the parsed path.
 */
package com.elnovio.tools.web;

import com.elnovio.pcf.schema.PCFSchemaGenerator;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.PLLoggerCategory;
import gw.api.system.server.Runlevel;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class PCFSchemaGeneratorTool extends ConfigToolMain implements ConfigTool {

  private static final Option DEST_FILE_OPT;

  static {
    OptionBuilder.withArgName("destfile");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination file");
    DEST_FILE_OPT = OptionBuilder.create("destfile");
  }

  protected String _destFile;

  public static void main(String[] args) throws Throwable {
    new PCFSchemaGeneratorTool().execute(args);
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    _destFile = cmdLine.getOptionValue(DEST_FILE_OPT.getOpt());
    return this;
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(DEST_FILE_OPT);
  }

  @Override
  protected String getShortName() {
    return "PCFSchemaGenerator";
  }

  @Override
  public void runTool() throws Exception {
    PLLoggerCategory.SYSOUT.info("Generating {}", _destFile);
    PCFSchemaGenerator.generateSchema(_destFile, Version.getAppCode());
  }

  @Override
  public String getLongName() {
    return "Elnovio PCF Schema Generator";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    // Schema generation needs the ELNOVIO_STARTUP runlevel, unlike the reference generator,
    // which runs at NONE.
    return Runlevel.ELNOVIO_STARTUP;
  }
}
