/*
 * Parsed source file exposing all its class records or its single class.
 */
package com.elnovio.tools.entitygen;

import java.util.List;

public interface IJavaSourceRecord {
  List<? extends IJavaClassRecord> getClassRecords();

  IJavaClassRecord getClassRecord();
}
