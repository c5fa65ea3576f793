// Stands in for the platform's writer of a JSON schema for use outside the application. With an
// alias map (see SchemaDefinitionAliasMapsManager) the schema holds every definition it reaches,
// under its alias, and needs no other file. Without one it holds its own definitions, and a
// reference to another schema's names that schema's file as this writer's caller names it, beside
// it: "demo.address-1.0.schema.json#/definitions/Address".
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.util.JsonUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.function.Function;

public class JsonSchemaWriter {
  private final Map<String, ObjectNode> _definitionAliasMap;
  private final JsonSchemaImpl _schema;

  public JsonSchemaWriter(Map<String, ObjectNode> definitionAliasMap, JsonSchemaImpl schema,
                          Function<String, JsonSchemaWithValidation> schemaLoader) {
    _definitionAliasMap = definitionAliasMap;
    _schema = schema;
  }

  public JsonSchemaWriter(JsonSchemaImpl schema, Function<String, JsonSchemaWithValidation> schemaLoader) {
    this(null, schema, schemaLoader);
  }

  /** {"definitions": {...}}. */
  public ObjectNode writeSchema() {
    ObjectNode root = JsonUtils.getStandardObjectMapper().createObjectNode();
    ObjectNode definitions = root.putObject("definitions");
    if (_definitionAliasMap != null) {
      _definitionAliasMap.forEach((alias, definition) -> definitions.set(alias, definition.deepCopy()));
    } else {
      _schema.getDefinitions().forEach((name, definition) -> {
        ObjectNode copy = definition.deepCopy();
        JsonUtils.rewriteReferences(copy, ref -> ref.startsWith("#") ? ref : ref.replaceFirst("#", ".schema.json#"));
        definitions.set(name, copy);
      });
    }
    return root;
  }
}
