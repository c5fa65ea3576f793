// Stands in for the platform's JSON mapping: how objects of Gosu or Java types map to the definitions
// of a JSON schema. Its file reads
// {"schemaName": "demo.contact-1.0", "mappers": {"Contact": {"schemaDefinition": "Contact",
//   "root": "demo.Person", "properties": {"name": {"path": "Person.Name"},
//   "home": {"path": "Person.Home", "mapper": "#/mappers/Address"}}}}}:
// each mapper maps its root type to a definition (its own name by default), each property takes the
// value at its path (the root's relative name, then property names) and, for an object, names the
// mapper of that object, in this mapping or, as "<mapping name>#/mappers/<name>", in another.
package com.elnovio.pl.json.mapping;

import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonMappingImpl {
  private final String _fullyQualifiedName;
  private final String _targetSchemaName;
  private final Map<String, Mapper> _mappers = new LinkedHashMap<>();

  JsonMappingImpl(String fullyQualifiedName, String targetSchemaName) {
    _fullyQualifiedName = fullyQualifiedName;
    _targetSchemaName = targetSchemaName;
  }

  public String getFullyQualifiedName() {
    return _fullyQualifiedName;
  }

  /** The fully qualified name of the schema the mapping writes. */
  public String getTargetSchemaName() {
    return _targetSchemaName;
  }

  public Map<String, Mapper> getMappers() {
    return Collections.unmodifiableMap(_mappers);
  }

  void addMapper(Mapper mapper) {
    _mappers.put(mapper.getName(), mapper);
  }

  /** A mapper: a root type mapped to a schema definition, property by property. */
  public static class Mapper {
    private final String _name;
    private final String _schemaDefinition;
    private final IType _rootType;
    private final Map<String, Property> _properties = new LinkedHashMap<>();

    Mapper(String name, String schemaDefinition, IType rootType) {
      _name = name;
      _schemaDefinition = schemaDefinition;
      _rootType = rootType;
    }

    public String getName() {
      return _name;
    }

    public String getSchemaDefinition() {
      return _schemaDefinition;
    }

    public IType getRootType() {
      return _rootType;
    }

    public Map<String, Property> getProperties() {
      return Collections.unmodifiableMap(_properties);
    }

    void addProperty(Property property) {
      _properties.put(property.getName(), property);
    }
  }

  /** A property of a mapper: the type of the value at its path, and the mapper of an object value. */
  public static class Property {
    private final String _name;
    private final IType _valueType;
    private final String _mapperReference;

    Property(String name, IType valueType, String mapperReference) {
      _name = name;
      _valueType = valueType;
      _mapperReference = mapperReference;
    }

    public String getName() {
      return _name;
    }

    public IType getValueType() {
      return _valueType;
    }

    /** "#/mappers/<name>", "<mapping name>#/mappers/<name>", or null for a value of a JSON type. */
    public String getMapperReference() {
      return _mapperReference;
    }
  }
}
