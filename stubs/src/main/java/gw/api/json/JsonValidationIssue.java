// Stands in for the platform's problem found in a JSON schema or mapping file: its severity, where it
// is (the file and the path of the JSON value) and what it is.
package gw.api.json;

public class JsonValidationIssue {
  private final JsonValidationIssueSeverity _severity;
  private final String _location;
  private final String _message;

  public JsonValidationIssue(JsonValidationIssueSeverity severity, String location, String message) {
    _severity = severity;
    _location = location;
    _message = message;
  }

  public JsonValidationIssueSeverity getSeverity() {
    return _severity;
  }

  /** "Error: <message>". */
  public String localizeMessage() {
    return _severity + ": " + _message;
  }

  /** "Error at <location>: <message>". */
  public String localizeMessageWithLocation() {
    return _severity + " at " + _location + ": " + _message;
  }
}
