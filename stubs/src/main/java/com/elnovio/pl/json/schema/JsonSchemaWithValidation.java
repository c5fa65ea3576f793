// Stands in for the platform's JSON schema as loaded: the schema, null when it has errors, and the
// problems found in it.
package com.elnovio.pl.json.schema;

import gw.api.json.JsonValidationResult;

public class JsonSchemaWithValidation {
  private final JsonSchemaImpl _base;
  private final JsonValidationResult _validationResult;

  public JsonSchemaWithValidation(JsonSchemaImpl base, JsonValidationResult validationResult) {
    _base = base;
    _validationResult = validationResult;
  }

  public JsonSchemaImpl getBase() {
    return _base;
  }

  public JsonValidationResult getValidationResult() {
    return _validationResult;
  }
}
