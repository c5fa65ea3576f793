// Stands in for the platform's severities of a problem found in a JSON schema or mapping file.
package gw.api.json;

public enum JsonValidationIssueSeverity {
  Error, Warning, Info
}
