/*
 * Command-line entry point that acts as its own config tool: it runs a TypeVerifier with the TEST
 * logger and exits with status -1 when any type or file failed verification.
 */
package com.elnovio.tools.typesystem;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import java.util.List;

import org.apache.commons.cli.CommandLine;

public class TypeVerifierMain extends ConfigToolMain implements ConfigTool {

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    // The command line is ignored; this instance is the tool.
    return this;
  }

  @Override
  public void runTool() throws Exception {
    TypeVerifier typeVerifier = new TypeVerifier(LoggerCategory.TEST);
    List<String> invalidTypes = typeVerifier.verifyTypes();
    if (invalidTypes.size() > 0) {
      System.exit(-1);
    }
  }

  @Override
  public String getLongName() {
    return "Elnovio Type Verifier";
  }

  @Override
  protected String getShortName() {
    return "Type Verifier";
  }

  public static void main(String[] args) throws Throwable {
    new TypeVerifierMain().execute(args);
  }
}
