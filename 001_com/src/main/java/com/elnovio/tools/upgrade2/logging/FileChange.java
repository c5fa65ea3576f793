/*
 * Base class for logged file changes. message() builds "file:line:type: extra info" from the file,
 * the line set through withLine (0 if never set), and the subclass's type and extra-info text.
 */
package com.elnovio.tools.upgrade2.logging;

import gw.fs.IFile;

public abstract class FileChange {

  private final IFile _file;
  private int _line;

  public FileChange(IFile file) {
    _file = file;
  }

  public String message() {
    StringBuilder sb = new StringBuilder();
    return sb.append(_file.toString()).append(":").append(_line).append(":").append( getType()).append(": ").append(getExtraInfo()).toString();
  }

  public abstract String getType();

  public abstract String getExtraInfo();


  public FileChange withLine(int lineNumber) {
    this._line = lineNumber;
    return this;
  }
}
