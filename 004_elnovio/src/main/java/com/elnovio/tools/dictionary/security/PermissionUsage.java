package com.elnovio.tools.dictionary.security;

import java.io.PrintWriter;

// Interface for object that can represent a usage of a permission key or system permission
public interface PermissionUsage {
  /**
   * Writes this usage as HTML to the given writer.
   */
  void printUsage(PrintWriter writer);

}
