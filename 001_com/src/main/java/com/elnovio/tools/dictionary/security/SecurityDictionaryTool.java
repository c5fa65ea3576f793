/*
 * A command-line tool that writes the security dictionary in a chosen format to a chosen
 * directory. Both options are defined once in a static block and added to the parser by
 * addOptions. createTool stores the parsed values in fields that runTool reads, so createTool must
 * run before runTool. runTool starts the security manager and then builds the dictionary from
 * roles read by the configuration-based role provider.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.dictionary.security.roleprovider.config.ConfigurationRoleProvider;

import gw.api.tools.SecurityDictionaryOutputFormat;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class SecurityDictionaryTool extends ConfigToolMain implements ConfigTool {

  private static final Option DICTIONARY_DIR_OPT;
  private static final Option OUTPUT_FORMAT_OPT;

  private File _dictionaryDir;
  private SecurityDictionaryOutputFormat _outputFormat;

  static {
    // OptionBuilder keeps its settings in static state until create is called. Each option's calls
    // must therefore be followed by create before the next option begins.
    OptionBuilder.withArgName("destdir");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination of dictionary output");
    DICTIONARY_DIR_OPT = OptionBuilder.create("destdir");

    OptionBuilder.withArgName("outputFormat");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Format of dictionary output. Possible values: xml, html");
    OUTPUT_FORMAT_OPT = OptionBuilder.create("outputFormat");
  }


  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {

    this._dictionaryDir = new File(cmdLine.getOptionValue(DICTIONARY_DIR_OPT.getOpt()));
    // The value is upper-cased to match the enum constant names, so "xml" and "XML" both work. An
    // unknown value such as "pdf" makes valueOf throw IllegalArgumentException.
    this._outputFormat = SecurityDictionaryOutputFormat.valueOf(cmdLine.getOptionValue(OUTPUT_FORMAT_OPT.getOpt()).toUpperCase());
    // This same instance acts as the tool, carrying the parsed directory and format.
    return this;
  }

  @Override
  protected String getShortName() {
    return "SecurityDictionary";
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(DICTIONARY_DIR_OPT);
    options.addOption(OUTPUT_FORMAT_OPT);
  }

  public String getLongName() {
    return "Elnovio Security Dictionary";
  }

  public void runTool() throws Exception {
    // The security manager is started before any roles or permissions are read for the dictionary.
    PLDependencies.getGWSecurityManager().start();
    System.out.println("--- Writing security dictionary to: " + _dictionaryDir);
    System.out.println("");
    SecurityDictionary securityDictionary = new SecurityDictionary(new ConfigurationRoleProvider());
    securityDictionary.writeDictionary(_dictionaryDir, _outputFormat);
  }


  public static void main(String[] args) throws Throwable {
    new SecurityDictionaryTool().execute(args);
  }
}
