/*
 * Command-line entry point that reads an application name and a deployment root and passes them to
 * an XSD generator manager, which writes the XSD files. addOptions registers the two options, and
 * createTool copies their parsed values into fields and returns this same instance as the tool.
 * runTool then builds the manager from those fields, so createTool has to run before runTool for
 * the supplied values to be used.
 */
package com.elnovio.tools.importschema;

import com.elnovio.pl.system.exim.XSDGeneratorManagerFactory;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Tool used to generate XSD files.
 */
public class XSDGeneratorTool extends ConfigToolMain implements ConfigTool {

  public static void main(String[] args) throws Throwable {
    new XSDGeneratorTool().execute(args);
  }

  @Override
  protected void addOptions(final Options options) {
    options.addOption(APPNAME_OPT);
    options.addOption(DEPLOYDIR_OPT);
  }

  @Override
  protected ConfigTool createTool(final CommandLine cmdLine) {
    _appName = cmdLine.getOptionValue(APPNAME_OPT.getOpt());
    _deployRoot = cmdLine.getOptionValue(DEPLOYDIR_OPT.getOpt());
    return this;
  }

  @Override
  protected String getShortName() {
    return "XSDGenerator";
  }

  /**
   * Placeholder values that createTool overwrites with the parsed option values.
   */
  private String _deployRoot = "deployDir";
  private String _appName = "appName";

  private static final Option APPNAME_OPT;
  private static final Option DEPLOYDIR_OPT;

  static {
    // OptionBuilder is a static builder: each call configures shared state that the following
    // create consumes and resets, so every with/has/is call must come before its create.
    OptionBuilder.withArgName("appName");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("The name of the application, e.g. CC");
    APPNAME_OPT = OptionBuilder.create("appName");

    OptionBuilder.withArgName("deployDir");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Root of the deployment directory (e.g. c:/jakarta-tomcat-4.0.3/webapps)");
    DEPLOYDIR_OPT = OptionBuilder.create("deployDir");
  }

  @Override
  public void runTool() throws Exception {
    System.out.println("Generating XSD files...");
    XSDGeneratorManagerFactory.createXSDGeneratorManager(_appName, _deployRoot).generateXSDFiles();
  }

  @Override
  public String getLongName() {
    return "Elnovio XSD Generator";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }
}
