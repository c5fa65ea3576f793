/*
 * Read-only view of a method's name, return type, parameters and declared exceptions.
 */
package com.elnovio.tools.entitygen;

import java.util.List;

public interface IJavaMethodRecord {
  String getName();
  IJavaTypeRecord getReturnType();
  List<? extends IJavaParameterRecord> getParameters();
  List<IJavaTypeRecord> getExceptions();
}
