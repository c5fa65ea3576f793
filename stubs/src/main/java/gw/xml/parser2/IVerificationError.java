// Stands in for the platform's error found while verifying configuration read from XML: where it is
// and what is wrong.
package gw.xml.parser2;

import gw.xml.FileNameAndLineNumber;

public interface IVerificationError {
  /** The file and line the error is in, or null when it is in none. */
  FileNameAndLineNumber getFileNameAndLineNumber();

  String getMessage();
}
