// Stands in for the platform's JSON document as loaded: the document, null when it could not be read,
// and the problems found in it.
package com.elnovio.pl.json.base;

import gw.api.json.JsonValidationResult;

public class LoadedJsonDocument<T extends BaseJsonParseObject> {
  private final T _document;
  private final JsonValidationResult _validationResult;

  public LoadedJsonDocument(T document, JsonValidationResult validationResult) {
    _document = document;
    _validationResult = validationResult;
  }

  public T getDocument() {
    return _document;
  }

  public JsonValidationResult getValidationResult() {
    return _validationResult;
  }
}
