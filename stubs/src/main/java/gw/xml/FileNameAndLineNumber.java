// Stands in for the platform's source location: the file an XML element was read from and the
// line and column where its start tag ends (0 when the column is not known).
package gw.xml;

import java.io.File;

public class FileNameAndLineNumber {
  private final String _fileName;
  private final int _lineNumber;
  private final int _columnNumber;

  public FileNameAndLineNumber(String fileName, int lineNumber) {
    this(fileName, lineNumber, 0);
  }

  public FileNameAndLineNumber(String fileName, int lineNumber, int columnNumber) {
    _fileName = fileName;
    _lineNumber = lineNumber;
    _columnNumber = columnNumber;
  }

  public String getFileName() {
    return _fileName;
  }

  public File getFile() {
    return new File(_fileName);
  }

  public int getLineNumber() {
    return _lineNumber;
  }

  /** The column (from 1) just after the start tag, as the XML parser reports it. */
  public int getColumnNumber() {
    return _columnNumber;
  }

  @Override
  public String toString() {
    return _fileName + ":" + _lineNumber;
  }
}
