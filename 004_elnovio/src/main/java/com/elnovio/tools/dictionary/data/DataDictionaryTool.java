/*
 * Command-line entry point for the data dictionary: addOptions registers the required destdir
 * option, createTool stores its value, and runTool hands that directory to DictionaryWriter.
 * createTool must run before runTool, because only it sets the directory.
 */
package com.elnovio.tools.dictionary.data;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class DataDictionaryTool extends ConfigToolMain implements ConfigTool {
  private String _dictionaryDir;

  private static final Option DICTIONARY_DIR_OPT;

  static {
    DICTIONARY_DIR_OPT = OptionBuilder.withArgName("destdir")
            .hasArg()
            .isRequired()
            .withDescription("Destination of dictionary output")
            .create("destdir");
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    // The separator is always appended, so "out" becomes "out/" on Unix.
    _dictionaryDir = cmdLine.getOptionValue(DICTIONARY_DIR_OPT.getOpt()) + File.separator;
    // Returning this keeps the parsed directory on the instance that runTool uses.
    return this;
  }

  @Override
  protected String getShortName() {
    return "DataDictionary";
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(DICTIONARY_DIR_OPT);
  }

  @Override
  public String getLongName() {
    return "Elnovio Data Dictionary";
  }

  @Override
  public void runTool() throws Exception {
    new DictionaryWriter().run(_dictionaryDir);
  }

  public static void main(String[] args) throws Throwable {
    new DataDictionaryTool().execute(args);
  }
}
