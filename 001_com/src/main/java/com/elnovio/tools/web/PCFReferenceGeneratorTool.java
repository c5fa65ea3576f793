/*
 * Command-line tool that writes a PCF reference document to a required destination file.
 * addOptions registers the static -destfile option. createTool copies that option's value into
 * _destFile and returns this same instance. runTool then passes the path, with the application
 * code and name from Version, to PCFReferenceGenerator. runTool depends on createTool having run
 * first, because _destFile is set nowhere else.
 */
package com.elnovio.tools.web;

import com.elnovio.pcf.schema.PCFReferenceGenerator;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class PCFReferenceGeneratorTool extends ConfigToolMain implements ConfigTool {
  private static final Option DEST_FILE_OPT;

  static {
    OptionBuilder.withArgName("destfile");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination file");
    DEST_FILE_OPT = OptionBuilder.create("destfile");
  }
  
  private String _destFile;
  
  public static void main(String[] args) throws Throwable {
    new PCFReferenceGeneratorTool().execute(args);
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
    return "PCFReferenceGenerator";
  }

  @Override
  public void runTool() throws Exception {
    PCFReferenceGenerator.generateReference(_destFile, Version.getAppCode(), Version.getAppName());
  }

  @Override
  public String getLongName() {
    return "Elnovio PCF Reference Generator";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    // No runlevel is required here, while the schema generator asks for ELNOVIO_STARTUP.
    return Runlevel.NONE;
  }
}
