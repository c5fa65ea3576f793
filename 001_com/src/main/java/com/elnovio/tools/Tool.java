package com.elnovio.tools;

/**
 * T is the result type of run. Unlike ConfigTool, run receives the raw arguments.
 */
public interface Tool<T> {

  /**
   * Runs the tool.
   */
  T run(String[] args) throws Throwable;

  /**
   * Returns the long name of the tool.
   */
  String getLongName();
}
