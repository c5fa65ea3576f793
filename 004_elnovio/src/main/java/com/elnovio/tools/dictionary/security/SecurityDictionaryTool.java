/*
 * Command-line entry for the security dictionary. main hands the arguments to the inherited
 * execute. addOptions registers a required destdir option and an optional mappingsdir option,
 * createTool stores their values, and runTool writes the dictionary to the destination folder.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class SecurityDictionaryTool extends ConfigToolMain implements ConfigTool {

  private String _dictionaryDir;
  private String _devRoot;

  private static final Option DICTIONARY_DIR_OPT;
  private static final Option DEV_ROOT_DIR_OPT;

  static {
    // OptionBuilder keeps its settings in static state that create consumes, so each option's
    // calls must run in sequence right before its own create.
    OptionBuilder.withArgName("destdir");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination of dictionary output");
    DICTIONARY_DIR_OPT = OptionBuilder.create("destdir");

    OptionBuilder.withArgName("devroot");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Dev root, only specified if code usage mappings should be compiled");
    // The option is named mappingsdir although its argument is labelled devroot; its value is
    // looked up by the name given here.
    DEV_ROOT_DIR_OPT = OptionBuilder.create("mappingsdir");
  }

  protected ConfigTool createTool(CommandLine cmdLine) {
    // A separator is appended because the writers build paths by concatenating names onto this
    // value.
    _dictionaryDir = cmdLine.getOptionValue(DICTIONARY_DIR_OPT.getOpt()) + File.separator;
    _devRoot = cmdLine.getOptionValue(DEV_ROOT_DIR_OPT.getOpt());

    return this;
  }

  protected String getShortName() {
    return "SecurityDictionary";
  }

  protected void addOptions(Options options) {
    options.addOption(DICTIONARY_DIR_OPT);
    options.addOption(DEV_ROOT_DIR_OPT);
  }

  public String getLongName() {
    return "Elnovio Security Dictionary";
  }

  public void runTool() throws Exception {
    System.out.println("--- Writing security dictionary to: " + _dictionaryDir);
    System.out.println("");
    new SecurityDictionary().writeDictionary(_dictionaryDir);
  }

  public static void main( String[] args ) throws Throwable {
    (new SecurityDictionaryTool()).execute(args);
  }
}
