package com.elnovio.tools.util.unifieddifftool;

/**
 * Diffable object filter that disables no class (shows all classes).
 * 
 */
class DefaultClassFilter implements ClassFilter {

  /**
   * Accepts every class name, so nothing is filtered out of the report.
   */
  public boolean checkDiff(String fullClassName) {
    return true;
  }
}
