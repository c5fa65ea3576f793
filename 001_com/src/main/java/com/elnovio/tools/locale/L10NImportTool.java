/*
 * Command-line entry point for importing localizations. It declares three required options for the
 * input file, the target locale and the directory, and stores their parsed values in createTool.
 * runTool then passes those values to L10NImporter.importL10Ns. runTool reads fields that only
 * createTool sets, so the options must be parsed before the tool runs.
 */
package com.elnovio.tools.locale;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class L10NImportTool extends ConfigToolMain implements ConfigTool
{
  private static final String LONG_NAME = "Localization import tool";
  private static final String SHORT_NAME = "L10NImportTool";
  private static final Option IMPORT_FILE_OPT;
  private static final Option IMPORT_LOCALE_OPT;
  private static final Option IMPORT_DIR_OPT;
  private String _importFile;
  private String _importLocale;
  private File _importDir;

  /**
   * OptionBuilder keeps static settings that each create call consumes and resets. Each group of
   * calls therefore builds exactly one option and must not be interleaved with other builder use.
   */
  static
  {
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

    OptionBuilder.withArgName("importDir");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("destination directory");
    IMPORT_DIR_OPT = OptionBuilder.create("importDir");
  }

  @Override
  public void runTool() throws Exception
  {
    L10NImporter l10nImporter = new L10NImporter();
    // A new importer is created on each run, and the file, locale and directory are passed at call
    // time rather than to its constructor.
    l10nImporter.importL10Ns(_importFile, _importLocale, _importDir);
  }

  @Override
  public String getLongName()
  {
    return LONG_NAME;
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine)
  {
    _importFile = cmdLine.getOptionValue(IMPORT_FILE_OPT.getOpt());
    _importLocale = cmdLine.getOptionValue(IMPORT_LOCALE_OPT.getOpt());
    // Only the directory is converted to a File; the import file name and the locale stay as raw
    // strings for the importer.
    _importDir = new File(cmdLine.getOptionValue(IMPORT_DIR_OPT.getOpt()));
    return this;
  }

  @Override
  protected String getShortName()
  {
    return SHORT_NAME;
  }

  @Override
  protected void addOptions(Options op)
  {
    op.addOption(IMPORT_FILE_OPT);
    op.addOption(IMPORT_LOCALE_OPT);
    op.addOption(IMPORT_DIR_OPT);
  }

  public static void main(String[] args) throws Throwable
  {
    (new L10NImportTool()).execute(args);
  }
}
