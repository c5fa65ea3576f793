/*
 * Command-line tool that generates PCF value types into a file. The required -destfile option is
 * registered in addOptions. createTool stores its value and returns this instance, and runTool
 * hands a File for that path to the ValueTypeGenerator singleton.
 */
package com.elnovio.tools.web;

import com.elnovio.pl.web.schema.upgrade.ValueTypeGenerator;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class PCFValueTypeGeneratorTool extends ConfigToolMain implements ConfigTool
{
  private static final Option DEST_FILE_OPT;

  private String _destFile;

  /**
   * OptionBuilder settings pile up in static state until create consumes them, so every setting
   * call must come before create.
   */
  static
  {
    OptionBuilder.withArgName("destfile");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination file");
    DEST_FILE_OPT = OptionBuilder.create("destfile");
  }

  public static void main(String[] args) throws Throwable
  {
    new PCFValueTypeGeneratorTool().execute(args);
  }

  protected ConfigTool createTool(CommandLine cmdLine)
  {
    _destFile = cmdLine.getOptionValue(DEST_FILE_OPT.getOpt());
    return this;
  }

  protected void addOptions(Options options)
  {
    options.addOption(DEST_FILE_OPT);
  }

  protected String getShortName()
  {
    return "PCFValueTypeGenerator";
  }

  public void runTool() throws Exception
  {
    ValueTypeGenerator generator = ValueTypeGenerator.getInstance();
    // The path is used as given, so a relative one resolves against the working directory.
    generator.generateValueTypes(new File(_destFile));
  }

  @Override
  public String getLongName()
  {
    return "Elnovio PCF ValueType Generator";
  }
}
