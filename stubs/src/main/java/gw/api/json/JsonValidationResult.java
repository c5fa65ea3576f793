// Stands in for the platform's result of checking a JSON schema or mapping file: the problems found.
package gw.api.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class JsonValidationResult {
  private final List<JsonValidationIssue> _issues = new ArrayList<>();

  public void addIssue(JsonValidationIssueSeverity severity, String location, String message) {
    _issues.add(new JsonValidationIssue(severity, location, message));
  }

  public void addAllIssues(Collection<JsonValidationIssue> issues) {
    _issues.addAll(issues);
  }

  public List<JsonValidationIssue> getIssues() {
    return Collections.unmodifiableList(_issues);
  }

  public boolean hasIssues(JsonValidationIssueSeverity severity) {
    return _issues.stream().anyMatch(issue -> issue.getSeverity() == severity);
  }
}
