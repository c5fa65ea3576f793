// Stands in for the platform's cache of JSON schemas: loads a schema by its fully qualified name from
// its file (see JsonFileUtil) once, and checks it: a file that is missing or not JSON, a property of
// no known type, an array without items, or a reference to a definition that its schema does not
// hold is an error, and the schema is then not given.
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JsonSchemaCacheImpl {
  private static final Set<String> TYPES = Set.of("string", "integer", "number", "boolean", "array", "object");

  private final Map<String, JsonSchemaWithValidation> _schemas = new HashMap<>();
  private final Map<String, JsonSchemaImpl> _loading = new HashMap<>();

  /** Makes the cache the platform's, the one PLDependencies gives. */
  public static void init() {
    PLDependencies.setJsonSchemaCache(new JsonSchemaCacheImpl());
  }

  public synchronized JsonSchemaWithValidation getSchemaWithValidation(String fullyQualifiedName) {
    JsonSchemaWithValidation schema = _schemas.get(fullyQualifiedName);
    if (schema == null) {
      schema = load(fullyQualifiedName);
      _schemas.put(fullyQualifiedName, schema);
    }
    return schema;
  }

  private JsonSchemaWithValidation load(String fullyQualifiedName) {
    JsonValidationResult result = new JsonValidationResult();
    File file = JsonFileUtil.getFileForSchema(fullyQualifiedName);
    if (!file.isFile()) {
      result.addIssue(JsonValidationIssueSeverity.Error, fullyQualifiedName, "No schema file " + file);
      return new JsonSchemaWithValidation(null, result);
    }
    JsonNode root;
    try {
      root = new ObjectMapper().readTree(file);
    } catch (IOException e) {
      result.addIssue(JsonValidationIssueSeverity.Error, file.toString(), "Not JSON: " + e.getMessage());
      return new JsonSchemaWithValidation(null, result);
    }
    Map<String, ObjectNode> definitions = new LinkedHashMap<>();
    JsonNode definitionsNode = root.path("definitions");
    if (!definitionsNode.isObject()) {
      result.addIssue(JsonValidationIssueSeverity.Error, file.toString(), "The schema has no \"definitions\" object");
    } else {
      for (Iterator<Map.Entry<String, JsonNode>> fields = definitionsNode.fields(); fields.hasNext(); ) {
        Map.Entry<String, JsonNode> field = fields.next();
        if (field.getValue().isObject()) {
          definitions.put(field.getKey(), (ObjectNode) field.getValue());
        } else {
          result.addIssue(JsonValidationIssueSeverity.Error, file + "#/definitions/" + field.getKey(), "A definition must be an object");
        }
      }
    }
    JsonSchemaImpl schema = new JsonSchemaImpl(fullyQualifiedName, JsonFileUtil.getName(fullyQualifiedName),
        JsonFileUtil.getVersion(fullyQualifiedName), file, definitions);
    _loading.put(fullyQualifiedName, schema);
    try {
      definitions.forEach((name, definition) -> check(schema, definition, "#/definitions/" + name, result));
    } finally {
      _loading.remove(fullyQualifiedName);
    }
    return new JsonSchemaWithValidation(result.hasIssues(JsonValidationIssueSeverity.Error) ? null : schema, result);
  }

  private void check(JsonSchemaImpl schema, JsonNode property, String where, JsonValidationResult result) {
    String location = schema.getFile() + where;
    if (property.has("$ref")) {
      String ref = property.get("$ref").asText();
      int hash = ref.indexOf("#/definitions/");
      if (hash < 0) {
        result.addIssue(JsonValidationIssueSeverity.Error, location, "A reference must end in #/definitions/<name>: " + ref);
        return;
      }
      String target = ref.substring(0, hash);
      JsonSchemaImpl referenced = target.isEmpty() ? schema : _loading.containsKey(target) ? _loading.get(target)
          : getSchemaWithValidation(target).getBase();
      if (referenced == null || !referenced.getDefinitions().containsKey(ref.substring(hash + 14))) {
        result.addIssue(JsonValidationIssueSeverity.Error, location, "No definition " + ref);
      }
      return;
    }
    String type = property.path("type").asText();
    if (!TYPES.contains(type)) {
      result.addIssue(JsonValidationIssueSeverity.Error, location, "Unknown type \"" + type + "\"");
    } else if (type.equals("array")) {
      if (!property.has("items")) {
        result.addIssue(JsonValidationIssueSeverity.Error, location, "An array needs its \"items\"");
      } else {
        check(schema, property.get("items"), where + "/items", result);
      }
    } else if (type.equals("object")) {
      for (Iterator<Map.Entry<String, JsonNode>> fields = property.path("properties").fields(); fields.hasNext(); ) {
        Map.Entry<String, JsonNode> field = fields.next();
        check(schema, field.getValue(), where + "/properties/" + field.getKey(), result);
      }
    }
  }
}
