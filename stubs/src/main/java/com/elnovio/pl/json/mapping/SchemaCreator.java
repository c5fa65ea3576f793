// Stands in for the platform's writer of the JSON schema of a mapping: a definition for each mapper,
// an "object" whose properties are those of the mapper, each of the JSON type of its value (strings,
// integers, numbers, booleans, date-times as strings, Java enums as strings of their names, arrays of
// these) or a reference to the definition of its mapper: "#/definitions/<name>" where that mapper
// writes the same schema, "<schema name>#/definitions/<name>" where it writes another.
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.builder.JsonSchemaBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Map;
import java.util.function.Function;

public class SchemaCreator {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final Map<String, String> TYPES = Map.ofEntries(
      Map.entry("java.lang.String", "string"), Map.entry("char", "string"), Map.entry("java.lang.Character", "string"),
      Map.entry("boolean", "boolean"), Map.entry("java.lang.Boolean", "boolean"),
      Map.entry("byte", "integer"), Map.entry("java.lang.Byte", "integer"), Map.entry("short", "integer"),
      Map.entry("java.lang.Short", "integer"), Map.entry("int", "integer"), Map.entry("java.lang.Integer", "integer"),
      Map.entry("long", "integer"), Map.entry("java.lang.Long", "integer"), Map.entry("java.math.BigInteger", "integer"),
      Map.entry("float", "number"), Map.entry("java.lang.Float", "number"), Map.entry("double", "number"),
      Map.entry("java.lang.Double", "number"), Map.entry("java.math.BigDecimal", "number"),
      Map.entry("java.util.Date", "string"));

  private final Function<String, JsonMappingImpl> _mappingResolver;

  /** The resolver gives the mappings that mapper references name. */
  public SchemaCreator(Function<String, JsonMappingImpl> mappingResolver) {
    _mappingResolver = mappingResolver;
  }

  public JsonSchemaBuilder createSchemaForMapping(JsonMappingImpl mapping) {
    JsonSchemaBuilder builder = new JsonSchemaBuilder();
    for (JsonMappingImpl.Mapper mapper : mapping.getMappers().values()) {
      ObjectNode definition = MAPPER.createObjectNode();
      definition.put("type", "object");
      ObjectNode properties = definition.putObject("properties");
      for (JsonMappingImpl.Property property : mapper.getProperties().values()) {
        properties.set(property.getName(), property.getMapperReference() == null ? jsonForm(property.getValueType())
            : reference(mapping, property.getValueType(), property.getMapperReference()));
      }
      builder.withDefinition(mapper.getSchemaDefinition(), definition);
    }
    return builder;
  }

  private ObjectNode reference(JsonMappingImpl mapping, IType valueType, String mapperReference) {
    if (valueType.isArray()) {
      ObjectNode array = MAPPER.createObjectNode().put("type", "array");
      array.set("items", reference(mapping, valueType.getComponentType(), mapperReference));
      return array;
    }
    int hash = mapperReference.indexOf("#/mappers/");
    String other = mapperReference.substring(0, hash);
    JsonMappingImpl target = other.isEmpty() ? mapping : _mappingResolver.apply(other);
    JsonMappingImpl.Mapper mapper = target.getMappers().get(mapperReference.substring(hash + 10));
    if (mapper == null) {
      throw new IllegalStateException("No mapper " + mapperReference);
    }
    String schema = target.getTargetSchemaName().equals(mapping.getTargetSchemaName()) ? "" : target.getTargetSchemaName();
    return MAPPER.createObjectNode().put("$ref", schema + "#/definitions/" + mapper.getSchemaDefinition());
  }

  /** The JSON schema property of a value of that type, or null when it has no JSON form. */
  public static ObjectNode jsonForm(IType type) {
    if (type.isArray()) {
      ObjectNode items = jsonForm(type.getComponentType());
      if (items == null) {
        return null;
      }
      ObjectNode array = MAPPER.createObjectNode().put("type", "array");
      array.set("items", items);
      return array;
    }
    String json = TYPES.get(type.getName());
    if (json != null) {
      ObjectNode property = MAPPER.createObjectNode().put("type", json);
      if (type.getName().equals("java.util.Date")) {
        property.put("format", "date-time");
      }
      return property;
    }
    if (type instanceof IJavaType && ((IJavaType) type).getBackingClass().isEnum()) {
      ObjectNode property = MAPPER.createObjectNode().put("type", "string");
      ArrayNode values = property.putArray("enum");
      for (Object constant : ((IJavaType) type).getBackingClass().getEnumConstants()) {
        values.add(((Enum<?>) constant).name());
      }
      return property;
    }
    return null;
  }
}
