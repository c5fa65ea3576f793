// Stands in for the platform's JSON schema: a file of named definitions, JSON Schema style:
// {"definitions": {"Contact": {"type": "object", "properties": {"name": {"type": "string"}}}}}.
// A property is {"type": "string" | "integer" | "number" | "boolean"}, {"type": "array", "items":
// <property>}, {"type": "object", "properties": {...}}, or {"$ref": "#/definitions/<name>"} for a
// definition of the same schema and {"$ref": "<schema name>#/definitions/<name>"} for one of another.
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class JsonSchemaImpl extends BaseJsonParseObject {
  private final Map<String, ObjectNode> _definitions;

  public JsonSchemaImpl(String fullyQualifiedName, String name, String version, File file, Map<String, ObjectNode> definitions) {
    super(fullyQualifiedName, name, version, file);
    _definitions = definitions;
  }

  /** The definitions by name, in file order. */
  public Map<String, ObjectNode> getDefinitions() {
    return Collections.unmodifiableMap(_definitions);
  }

  /**
   * The schemas whose definitions this one references, by the name the references give them, to
   * their fully qualified names (here the same: a reference names the schema by its full name).
   */
  public Map<String, String> getImportFQNs() {
    Map<String, String> imports = new TreeMap<>();
    for (ObjectNode definition : _definitions.values()) {
      for (String ref : definition.findValuesAsText("$ref")) {
        int hash = ref.indexOf('#');
        if (hash > 0) {
          imports.put(ref.substring(0, hash), ref.substring(0, hash));
        }
      }
    }
    return imports;
  }
}
