// Stands in for the platform's shell helper: builds a process from one command line.
package gw.util;

public class Shell {
  private Shell() {
  }

  public static ProcessStarter buildProcess(String commandLine) {
    return new ProcessStarter(commandLine);
  }
}
