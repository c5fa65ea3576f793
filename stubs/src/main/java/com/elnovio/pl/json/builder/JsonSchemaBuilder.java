// Stands in for the platform's builder of a JSON schema document: its definitions, added in order,
// written as indented JSON.
package com.elnovio.pl.json.builder;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class JsonSchemaBuilder {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final ObjectNode _root = MAPPER.createObjectNode();
  private final ObjectNode _definitions;

  public JsonSchemaBuilder() {
    _root.put("$schema", "http://json-schema.org/draft-04/schema#");
    _definitions = _root.putObject("definitions");
  }

  /** Adds the definition of that name, replacing one of the same name. */
  public JsonSchemaBuilder withDefinition(String name, ObjectNode definition) {
    _definitions.set(name, definition);
    return this;
  }

  public String prettyPrint() {
    try {
      return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(_root) + "\n";
    } catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }
}
