// Stand-in for the classic HTML doclet's configuration (gone from Java 17, served by no registry):
// one for the run, holding the output charset and the output folder (the root doc's "-d" option;
// other options, such as "-link", are not used).
package com.sun.tools.doclets.formats.html;

public class ConfigurationImpl {
  private static ConfigurationImpl _instance;

  /** The charset the pages are written in and declare. */
  public String charset = "utf-8";
  /** The folder the pages go to, the "-d" option. */
  public String destDirName = ".";

  public static synchronized ConfigurationImpl getInstance() {
    if (_instance == null) {
      _instance = new ConfigurationImpl();
    }
    return _instance;
  }

  /** Drops the configuration of the run, so the next doclet starts with a fresh one. */
  public static synchronized void reset() {
    _instance = null;
  }

  void setOptions(String[][] options) {
    for (String[] option : options) {
      if (option[0].equals("-d")) {
        destDirName = option[1];
      }
    }
  }
}
