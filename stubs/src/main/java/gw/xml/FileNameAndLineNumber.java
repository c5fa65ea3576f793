// Stands in for the platform's source location: the file an XML element was read from and the
// line of its start tag.
package gw.xml;

import java.io.File;

public class FileNameAndLineNumber {
  private final String _fileName;
  private final int _lineNumber;

  public FileNameAndLineNumber(String fileName, int lineNumber) {
    _fileName = fileName;
    _lineNumber = lineNumber;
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

  @Override
  public String toString() {
    return _fileName + ":" + _lineNumber;
  }
}
