// Stands in for the platform's error of an XML file that its schema does not accept.
package gw.xml.parser2;

import gw.xml.FileNameAndLineNumber;

public class SchemaValidationError implements IVerificationError {
  private final FileNameAndLineNumber _location;
  private final String _message;

  public SchemaValidationError(FileNameAndLineNumber location, String message) {
    _location = location;
    _message = message;
  }

  @Override
  public FileNameAndLineNumber getFileNameAndLineNumber() {
    return _location;
  }

  @Override
  public String getMessage() {
    return _message;
  }

  @Override
  public String toString() {
    return _location + ": " + _message;
  }
}
