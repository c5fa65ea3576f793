// Stands in for the platform's cache of the REST APIs' Swagger documents: loads a document by its
// fully qualified name from its .swagger.yaml file (see JsonFileUtil) once, and checks it: a file
// that is not YAML or not a mapping, a "swagger" other than "2.0", no "paths", a definition that is
// no object, a reference to a definition that is neither the document's nor an integration
// schema's ("demo.person-1.0#/definitions/Person"), and, outside the definitions, a reference to
// another's than the document's own are errors.
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SwaggerSchemaCacheImpl {
  private static final String DEFINITIONS = "#/definitions/";

  private final Map<String, LoadedJsonDocument<SwaggerDocument>> _documents = new HashMap<>();

  /** Makes the cache the platform's, the one PLDependencies gives. */
  public static void init() {
    PLDependencies.setSwaggerSchemaCache(new SwaggerSchemaCacheImpl());
  }

  /** The document and its problems; null when no module holds its file. */
  public synchronized LoadedJsonDocument<SwaggerDocument> getValidatedSchema(String fullyQualifiedName) {
    LoadedJsonDocument<SwaggerDocument> document = _documents.get(fullyQualifiedName);
    if (document == null) {
      File file = JsonFileUtil.getFileForSwaggerSchema(fullyQualifiedName);
      if (!file.isFile()) {
        return null;
      }
      document = load(fullyQualifiedName, file);
      _documents.put(fullyQualifiedName, document);
    }
    return document;
  }

  private LoadedJsonDocument<SwaggerDocument> load(String fullyQualifiedName, File file) {
    JsonValidationResult result = new JsonValidationResult();
    JsonNode root;
    try {
      root = new YAMLMapper().readTree(file);
    } catch (IOException e) {
      result.addIssue(JsonValidationIssueSeverity.Error, file.toString(), "Not YAML: " + e.getMessage());
      return new LoadedJsonDocument<>(null, result);
    }
    if (root == null || !root.isObject()) {
      result.addIssue(JsonValidationIssueSeverity.Error, file.toString(), "A Swagger document must be a mapping");
      return new LoadedJsonDocument<>(null, result);
    }
    if (!root.path("swagger").asText().equals("2.0")) {
      result.addIssue(JsonValidationIssueSeverity.Error, file + "#/swagger", "\"swagger\" must be \"2.0\"");
    }
    if (!root.path("paths").isObject()) {
      result.addIssue(JsonValidationIssueSeverity.Error, file.toString(), "The document has no \"paths\"");
    }
    JsonNode definitions = root.path("definitions");
    for (Iterator<Map.Entry<String, JsonNode>> fields = root.fields(); fields.hasNext(); ) {
      Map.Entry<String, JsonNode> field = fields.next();
      boolean inDefinitions = field.getKey().equals("definitions");
      for (String ref : field.getValue().findValuesAsText("$ref")) {
        int hash = ref.indexOf(DEFINITIONS);
        String name = hash < 0 ? null : ref.substring(hash + DEFINITIONS.length());
        if (hash > 0 && !inDefinitions) {
          result.addIssue(JsonValidationIssueSeverity.Error, file + "#/" + field.getKey(),
              "Only a definition of the document may reference another schema's: " + ref);
        } else if (hash < 0 || (hash == 0 ? !definitions.path(name).isObject() : !hasDefinition(ref.substring(0, hash), name))) {
          result.addIssue(JsonValidationIssueSeverity.Error, file + "#/" + field.getKey(), "No definition " + ref);
        }
      }
    }
    for (Iterator<Map.Entry<String, JsonNode>> fields = definitions.fields(); fields.hasNext(); ) {
      Map.Entry<String, JsonNode> field = fields.next();
      if (!field.getValue().isObject()) {
        result.addIssue(JsonValidationIssueSeverity.Error, file + "#/definitions/" + field.getKey(), "A definition must be an object");
      }
    }
    return new LoadedJsonDocument<>(new SwaggerDocument(fullyQualifiedName, JsonFileUtil.getName(fullyQualifiedName),
        JsonFileUtil.getVersion(fullyQualifiedName), file, (ObjectNode) root), result);
  }

  private static boolean hasDefinition(String schemaName, String definitionName) {
    if (PLDependencies.getJsonSchemaCache() == null) {
      JsonSchemaCacheImpl.init();
    }
    JsonSchemaImpl schema = PLDependencies.getJsonSchemaCache().getSchemaWithValidation(schemaName).getBase();
    return schema != null && schema.getDefinitions().containsKey(definitionName);
  }
}
