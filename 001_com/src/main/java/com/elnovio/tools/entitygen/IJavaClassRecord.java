/*
 * Read-only view of a parsed class: its names, its methods and the interfaces it implements.
 */
package com.elnovio.tools.entitygen;

import java.util.List;

public interface IJavaClassRecord {
  String getSimpleName();
  String getFullyQualifiedName();
  List<? extends IJavaMethodRecord> getMethods();
  List<? extends IJavaClassRecord> getImplementedInterfaces();
}
