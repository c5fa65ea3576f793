package com.elnovio.tools;

/**
 * A utility tool that does something with configuration files, perhaps
 * reading them, or maybe writing them.  Intended for use with ConfigToolMain.
 */
public interface ConfigTool {

  /**
   * Runs the tool.
   */
  void runTool() throws Exception;

  /**
   * Returns the long name of the tool.
   */
  String getLongName();
}
