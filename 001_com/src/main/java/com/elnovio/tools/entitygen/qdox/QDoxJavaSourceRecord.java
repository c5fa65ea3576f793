/*
 * Pairs a parsed QDox JavaSource with the file it came from and wraps the source's classes as
 * class records.
 */
package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.IJavaSourceRecord;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QDoxJavaSourceRecord implements IJavaSourceRecord {
  private File _file;
  private JavaSource _source;

  public QDoxJavaSourceRecord(File file, JavaSource source) {
    _file = file;
    _source = source;
  }

  public File getFile() {
    return _file;
  }

  public List<QDoxJavaClassRecord> getClassRecords() {
    List<QDoxJavaClassRecord> classes = new ArrayList<QDoxJavaClassRecord>();
    for (JavaClass javaClass : _source.getClasses()) {
      classes.add(new QDoxJavaClassRecord(javaClass));
    }
    return classes;
  }

  public QDoxJavaClassRecord getClassRecord() {
    // The one-class check runs only with assertions enabled; without them a file with several
    // classes yields its first class, and a file with none fails on index 0.
    assert _source.getClasses().length == 1 : "More than one java class in file " + _file.getAbsolutePath();
    return new QDoxJavaClassRecord(_source.getClasses()[0]);
  }
}
