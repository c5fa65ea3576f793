package com.elnovio.tools.util.unifieddifftool;

/**
 * Interface used to filter diffable objects (can filter out and prevent other classes to appear in the diff report).
 * 
 */
interface ClassFilter {
  /**
   * Return true to let the class with this fully qualified name into the diff report, false to
   * keep it out.
   */
  public boolean checkDiff(String fullClassName);
}
