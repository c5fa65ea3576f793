// Stands in for the platform's reader of a JSON mapping file (see JsonMappingImpl). Its problems go
// to the validation result: a mapper without a root type the type system knows, a path that names
// no property, an object value without a mapper, a mapper reference to no mapper are errors; a
// mapper whose definition the target schema (when it exists) does not hold is a warning.
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class JsonMappingParser {
  private static final String MAPPERS = "#/mappers/";

  private JsonMappingParser() {
  }

  public static JsonMappingImpl parse(String fullyQualifiedName, File file, JsonValidationResult result,
                                      Function<String, JsonMappingWithValidation> mappingLoader,
                                      Function<String, JsonSchemaWithValidation> schemaLoader) throws IOException {
    JsonNode root = new ObjectMapper().readTree(file);
    String schemaName = root.path("schemaName").asText();
    if (schemaName.isEmpty()) {
      result.addIssue(JsonValidationIssueSeverity.Error, file.toString(), "The mapping names no \"schemaName\"");
    }
    JsonMappingImpl mapping = new JsonMappingImpl(fullyQualifiedName, schemaName);
    List<String[]> references = new ArrayList<>();
    for (Iterator<Map.Entry<String, JsonNode>> mappers = root.path("mappers").fields(); mappers.hasNext(); ) {
      Map.Entry<String, JsonNode> entry = mappers.next();
      String where = file + "#/mappers/" + entry.getKey();
      JsonNode node = entry.getValue();
      String rootName = node.path("root").asText();
      IType rootType = rootName.isEmpty() ? null : TypeSystem.getByFullNameIfValid(rootName);
      if (rootType == null) {
        result.addIssue(JsonValidationIssueSeverity.Error, where, "No root type \"" + rootName + "\"");
        continue;
      }
      JsonMappingImpl.Mapper mapper = new JsonMappingImpl.Mapper(entry.getKey(),
          node.path("schemaDefinition").asText(entry.getKey()), rootType);
      mapping.addMapper(mapper);
      for (Iterator<Map.Entry<String, JsonNode>> properties = node.path("properties").fields(); properties.hasNext(); ) {
        Map.Entry<String, JsonNode> property = properties.next();
        String propertyWhere = where + "/properties/" + property.getKey();
        IType type = resolvePath(rootType, property.getValue().path("path").asText(), propertyWhere, result);
        String reference = property.getValue().hasNonNull("mapper") ? property.getValue().get("mapper").asText() : null;
        if (type == null) {
          continue;
        }
        if (reference != null) {
          references.add(new String[]{reference, propertyWhere});
        } else if (SchemaCreator.jsonForm(type) == null) {
          result.addIssue(JsonValidationIssueSeverity.Error, propertyWhere,
              "A value of type " + type.getName() + " needs a \"mapper\"");
        }
        mapper.addProperty(new JsonMappingImpl.Property(property.getKey(), type, reference));
      }
    }
    for (String[] reference : references) {
      checkReference(mapping, reference[0], reference[1], result, mappingLoader);
    }
    JsonSchemaWithValidation target = schemaName.isEmpty() ? null : schemaLoader.apply(schemaName);
    JsonSchemaImpl schema = target == null ? null : target.getBase();
    if (schema != null) {
      for (JsonMappingImpl.Mapper mapper : mapping.getMappers().values()) {
        if (!schema.getDefinitions().containsKey(mapper.getSchemaDefinition())) {
          result.addIssue(JsonValidationIssueSeverity.Warning, file + "#/mappers/" + mapper.getName(),
              "Schema " + schemaName + " has no definition " + mapper.getSchemaDefinition());
        }
      }
    }
    return mapping;
  }

  /** The type of the value at the path: the root's relative name, then property names. */
  private static IType resolvePath(IType rootType, String path, String where, JsonValidationResult result) {
    String[] segments = path.split("\\.");
    if (!segments[0].equals(rootType.getRelativeName())) {
      result.addIssue(JsonValidationIssueSeverity.Error, where,
          "The path \"" + path + "\" must start with " + rootType.getRelativeName());
      return null;
    }
    IType type = rootType;
    for (int i = 1; i < segments.length; i++) {
      IPropertyInfo property = type.getTypeInfo().getProperty(segments[i]);
      if (property == null) {
        result.addIssue(JsonValidationIssueSeverity.Error, where, type.getName() + " has no property " + segments[i]);
        return null;
      }
      type = property.getFeatureType();
    }
    return type;
  }

  private static void checkReference(JsonMappingImpl mapping, String reference, String where, JsonValidationResult result,
                                     Function<String, JsonMappingWithValidation> mappingLoader) {
    int hash = reference.indexOf(MAPPERS);
    if (hash < 0) {
      result.addIssue(JsonValidationIssueSeverity.Error, where, "A mapper reference must end in #/mappers/<name>: " + reference);
      return;
    }
    String other = reference.substring(0, hash);
    JsonMappingWithValidation loaded = other.isEmpty() ? null : mappingLoader.apply(other);
    JsonMappingImpl target = other.isEmpty() ? mapping : loaded.getBase();
    if (target == null && !loaded.getValidationResult().getIssues().isEmpty()) {
      result.addIssue(JsonValidationIssueSeverity.Error, where, "Mapping " + other + " does not load");
    } else if (target != null && !target.getMappers().containsKey(reference.substring(hash + MAPPERS.length()))) {
      result.addIssue(JsonValidationIssueSeverity.Error, where, "No mapper " + reference);
    }
  }
}
