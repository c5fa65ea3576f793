// Stands in for the platform's Swagger (2.0) document of a REST API, read from its .swagger.yaml file
// (see SwaggerSchemaCacheImpl): the whole document, and its "definitions" by name.
package com.elnovio.pl.rest.swagger.model;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SwaggerDocument extends BaseJsonParseObject {
  private final ObjectNode _root;

  public SwaggerDocument(String fullyQualifiedName, String name, String version, File file, ObjectNode root) {
    super(fullyQualifiedName, name, version, file);
    _root = root;
  }

  /** The document as read. */
  public ObjectNode getRoot() {
    return _root;
  }

  /** The definitions by name, in file order. */
  public Map<String, ObjectNode> getDefinitions() {
    Map<String, ObjectNode> definitions = new LinkedHashMap<>();
    for (Iterator<Map.Entry<String, JsonNode>> fields = _root.path("definitions").fields(); fields.hasNext(); ) {
      Map.Entry<String, JsonNode> field = fields.next();
      definitions.put(field.getKey(), (ObjectNode) field.getValue());
    }
    return definitions;
  }
}
