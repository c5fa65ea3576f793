/*
 * Command-line entry point for importing translations into one locale. It declares two required
 * options, importFile and importLocale. createTool copies their values into this same instance's
 * fields and returns it, so runTool later reads those fields and passes them to
 * L10NImporter.importL10Ns. main creates the tool and hands the raw arguments to the inherited
 * execute method. getRequiredRunlevel reports Runlevel.SHUTDOWN as the runlevel the tool needs.
 */
package com.elnovio.tools.locale;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class L10NImportTool extends ConfigToolMain implements ConfigTool {
  private static final String LONG_NAME = "Localization import tool";
  private static final String SHORT_NAME = "L10NImportTool";

  private static final Option IMPORT_FILE_OPT;
  private static final Option IMPORT_LOCALE_OPT;

  static {
    // OptionBuilder keeps its settings in static state until create() is called, so each chain of
    // with/has/is calls must come right before the create() it belongs to.
    OptionBuilder.withArgName("importFile");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("File containing localizations to import");
    IMPORT_FILE_OPT = OptionBuilder.create("importFile");

    OptionBuilder.withArgName("importLocale");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("The locale to import into");
    IMPORT_LOCALE_OPT = OptionBuilder.create("importLocale");
  }

  private String _importFile;
  private String _importLocale;

  @Override
  public void runTool() throws Exception {
    L10NImporter importer = new L10NImporter();
    importer.importL10Ns(new File(_importFile), _importLocale);
  }

  @Override
  public String getLongName() {
    return LONG_NAME;
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    // getOpt() returns the name given to create(), so the lookup key always matches the option
    // that was registered in addOptions.
    _importFile = cmdLine.getOptionValue(IMPORT_FILE_OPT.getOpt());
    _importLocale = cmdLine.getOptionValue(IMPORT_LOCALE_OPT.getOpt());
    return this;
  }

  @Override
  protected String getShortName() {
    return SHORT_NAME;
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(IMPORT_FILE_OPT);
    options.addOption(IMPORT_LOCALE_OPT);
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.SHUTDOWN;
  }

  public static void main(String[] args) throws Throwable {
    new L10NImportTool().execute(args);
  }
}
