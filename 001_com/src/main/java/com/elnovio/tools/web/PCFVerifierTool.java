/*
 * Command-line tool that verifies all PCF files: it adds no options, createTool returns this
 * instance, and runTool asks the PCF service to verify everything.
 */
package com.elnovio.tools.web;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import org.apache.commons.cli.CommandLine;

public class PCFVerifierTool extends ConfigToolMain implements ConfigTool
{
  public static void main(String[] args) throws Throwable
  {
    new PCFVerifierTool().execute(args);
  }

  protected ConfigTool createTool(CommandLine cmdLine)
  {
    return this;
  }

  protected String getShortName()
  {
    return "PCFVerifier";
  }

  public void runTool() throws Exception
  {
    // Any exception from verification propagates out of runTool.
    PLDependencies.getPCFService().verifyAll();
  }

  @Override
  public String getLongName()
  {
    return "Elnovio PCF Verifier";
  }
}
