/*
 * Type reference giving its textual value, array dimensions and an importable class name.
 */
package com.elnovio.tools.entitygen;

public interface IJavaTypeRecord {
  String getFullyQualifiedClassNameToImport(String packageOfAspect);
  String getValue();
  int getDimensions();
}
