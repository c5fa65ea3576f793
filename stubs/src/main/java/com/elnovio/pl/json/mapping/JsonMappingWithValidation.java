// Stands in for the platform's JSON mapping as loaded: the mapping, null when it has errors, and the
// problems found in it.
package com.elnovio.pl.json.mapping;

import gw.api.json.JsonValidationResult;

public class JsonMappingWithValidation {
  private final JsonMappingImpl _base;
  private final JsonValidationResult _validationResult;

  public JsonMappingWithValidation(JsonMappingImpl base, JsonValidationResult validationResult) {
    _base = base;
    _validationResult = validationResult;
  }

  public JsonMappingImpl getBase() {
    return _base;
  }

  public JsonValidationResult getValidationResult() {
    return _validationResult;
  }
}
