// Stand-in for the Gosu error thrown when an invalid Gosu class is used: its message lists the
// class's errors, one a line with the line number of each.
package gw.lang.parser.exceptions;

import java.util.List;

public class ErrantGosuClassException extends RuntimeException {
  public ErrantGosuClassException(String typeName, List<String> errors) {
    super("Gosu class " + typeName + " has errors:\n  " + String.join("\n  ", errors));
  }
}
