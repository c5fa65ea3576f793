/*
 * Read-only view of one method parameter: name, type and varargs flag.
 */
package com.elnovio.tools.entitygen;

public interface IJavaParameterRecord {
  String getName();
  IJavaTypeRecord getType();
  boolean isVarArgs();
}
