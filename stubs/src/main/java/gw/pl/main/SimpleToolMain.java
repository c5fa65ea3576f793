// Stands in for the platform's command-line tool base: parses the options a tool adds, checks
// them, runs the tool and reports how it ended as a status code (its ordinal is the exit code).
package gw.pl.main;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public abstract class SimpleToolMain {
  public enum StatusCode {
    OK, INVALID_OPTIONS, FAILED
  }

  private static final String HELP = "help";

  /** Whether the tool needs arguments: started with none, it prints its usage. */
  protected boolean requireArgs = true;

  public StatusCode execute(String[] args) {
    Options options = new Options();
    addOptions(options);
    if (requireArgs && args.length == 0) {
      printUsage(options);
      return StatusCode.INVALID_OPTIONS;
    }
    CommandLine cmdLine;
    try {
      cmdLine = new DefaultParser().parse(options, args);
    } catch (ParseException e) {
      System.err.println(e.getMessage());
      printUsage(options);
      return StatusCode.INVALID_OPTIONS;
    }
    if (cmdLine.hasOption(HELP)) {
      printUsage(options);
      return StatusCode.OK;
    }
    if (!validateOptions(cmdLine)) {
      printUsage(options);
      return StatusCode.INVALID_OPTIONS;
    }
    try {
      doExecute(cmdLine);
      return StatusCode.OK;
    } catch (Exception e) {
      System.err.println(getName() + " failed:");
      e.printStackTrace();
      return StatusCode.FAILED;
    }
  }

  protected void addOptions(Options options) {
    options.addOption(new Option(HELP, "print this message"));
  }

  protected boolean validateOptions(CommandLine cmdLine) {
    return true;
  }

  protected abstract void doExecute(CommandLine cmdLine) throws Exception;

  protected abstract String getName();

  private void printUsage(Options options) {
    new HelpFormatter().printHelp(getName(), options);
  }
}
