/*
 * Command-line tool that reads a language code and an optional module override, checks whether the
 * first configured module is the customer module, and hands these values to
 * TypeListPropertiesExporter. createTool fills the three fields from the parsed command line and
 * runTool then reads them, so createTool has to run first. main starts the run through the
 * inherited execute.
 */
package com.elnovio.tools.locale;

import com.google.common.base.Preconditions;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.lang.ObjectUtils;

/**
 * Command-line entry point for the TypeListPropertiesExporter.
 */
public class TypeListPropertiesExporterTool extends ConfigToolMain implements ConfigTool {

  private String _languageCode;
  private String _appCode;
  private boolean _customerMode;

  private static final Option EXPORT_LANGUAGE_OPT;
  private static final Option CUSTOMER_MODULE_OVERRIDE;

  static {
    // OptionBuilder keeps its settings in static state until create is called, so each option's
    // calls must stay together and end in create.
    OptionBuilder.withArgName("exportLanguage");
    OptionBuilder.hasArg();
    // Optional; without it the "en_US" default below is applied, as it is when the
    // value itself is null.
    OptionBuilder.isRequired(false);
    OptionBuilder.withDescription("Export typelists.properties for this language. Please do not use this option.");
    EXPORT_LANGUAGE_OPT = OptionBuilder.create("exportLanguage");

    // This option is not marked required, so it may be left out; the app code from Version is used
    // then.
    OptionBuilder.withArgName("overrideModule");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Customer module override");
    CUSTOMER_MODULE_OVERRIDE = OptionBuilder.create("overrideModule");
  }

  @Override
  public void runTool() throws Exception {
    TypeListPropertiesExporter exporter = new TypeListPropertiesExporter();
    exporter.exportTypeLists(_languageCode, _appCode, _customerMode);
  }

  @Override
  public String getLongName() {
    return "Typelist.properties generator";
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    System.out.println("Creating typelist exporter tool");
    _languageCode = (String) ObjectUtils.defaultIfNull(cmdLine.getOptionValue(EXPORT_LANGUAGE_OPT.getOpt()), "en_US");
    // Customer mode makes the exporter ignore _appCode and write into the configuration module.
    _customerMode = this.isCustomerMode();
    _appCode = (String) ObjectUtils.defaultIfNull(cmdLine.getOptionValue(CUSTOMER_MODULE_OVERRIDE.getOpt()), Version.getAppCode());
    // Only fails when the option is absent and Version.getAppCode returns null.
    Preconditions.checkNotNull(_appCode, "AppCode cannot be null");
    return this;
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(EXPORT_LANGUAGE_OPT);
    options.addOption(CUSTOMER_MODULE_OVERRIDE);
  }

  @Override
  protected String getShortName() {
    return "Typelist.properties generator";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.SHUTDOWN;
  }

  public static void main(String[] args) throws Throwable {
    System.out.println("Starting typelist exporter tool");
    new TypeListPropertiesExporterTool().execute(args);
  }

  public boolean isCustomerMode() {
    List<String> modules = ConfigFileAccess.INSTANCE.get().getAllModuleNames();
    Preconditions.checkNotNull(modules, "Modules cannot be null");
    // Customer mode holds when the first module name is "configuration"; an empty list fails at
    // get(0), and a null first entry fails this check.
    Preconditions.checkNotNull(modules.get(0), "Modules must contain content");
    return modules.get(0).equals("configuration");
  }

}
