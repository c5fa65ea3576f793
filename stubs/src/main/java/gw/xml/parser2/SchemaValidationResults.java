// Stands in for the platform's results of checking XML files against the schemas they name.
package gw.xml.parser2;

import java.util.ArrayList;
import java.util.List;

public class SchemaValidationResults {
  private final List<SchemaValidationError> _errors = new ArrayList<>();

  public void addError(SchemaValidationError error) {
    _errors.add(error);
  }

  public List<SchemaValidationError> getErrors() {
    return _errors;
  }
}
