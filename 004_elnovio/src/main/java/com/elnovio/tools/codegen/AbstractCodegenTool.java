/*
 * Registers two required command-line options, p4Command and product, on top of those of
 * ConfigToolMain; createTool copies their values into protected fields and returns this object as
 * the tool.
 */
package com.elnovio.tools.codegen;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public abstract class AbstractCodegenTool extends ConfigToolMain implements ConfigTool {
  private final static Option P4_COMMAND ;
  private final static Option PRODUCT ;

  static {
    // OptionBuilder holds its settings in static state until create is called, so each group of
    // calls must end in create before the next group starts.
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("p4 command");
    P4_COMMAND = OptionBuilder.create("p4Command");

    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("product to gen");
    PRODUCT = OptionBuilder.create("product");
  }

  protected String _p4Command;
  protected String _product;

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(P4_COMMAND);
    options.addOption(PRODUCT);
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    // Both fields stay null until createTool runs.
    _p4Command = cmdLine.getOptionValue(P4_COMMAND.getOpt());
    _product = cmdLine.getOptionValue(PRODUCT.getOpt());
    return this;
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE; 
  }

  protected final File getDevRoot() {
    // Takes the grandparent of _modulesFile, so for /root/modules/x the dev root is /root.
    return _modulesFile.getParentFile().getParentFile();
  }

  public String getLongName() {
    return getShortName();
  }
}
