// Stands in for the platform's keeper of the definition alias maps of JSON schemas. A schema is
// written on its own, without references to other files, by giving each definition it reaches
// (its own, those of the schemas it references, and so on) a name of its own in the written file:
// its alias. An alias map gives, in order, each alias and its definition, whose references are
// rewritten to "#/definitions/<alias>". The schema's own definitions come first and keep their
// names; another's keeps its name unless taken, and is numbered then (Address2, Address3...). The
// map for XSDs makes each alias an XML name (characters an XML name cannot hold become '_').
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.util.JsonUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public class SchemaDefinitionAliasMapsManager {
  private static final String DEFINITIONS = "#/definitions/";

  private final Function<String, JsonSchemaWithValidation> _schemaLoader;
  private final Map<JsonSchemaImpl, Map<String, ObjectNode>> _jsonMaps = new HashMap<>();
  private final Map<JsonSchemaImpl, Map<String, ObjectNode>> _xsdMaps = new HashMap<>();

  /** The loader gives the schemas that references name, by their fully qualified names. */
  public SchemaDefinitionAliasMapsManager(Function<String, JsonSchemaWithValidation> schemaLoader) {
    _schemaLoader = schemaLoader;
  }

  /** Makes the schema's alias map for JSON, for XSDs, or both. */
  public void populate(JsonSchemaImpl schema, boolean forJson, boolean forXsd) {
    Map<String, JsonSchemaImpl> schemas = new HashMap<>();
    schemas.put(schema.getFullyQualifiedName(), schema);
    Map<String, ObjectNode> reached = new LinkedHashMap<>();
    Deque<String> toVisit = new ArrayDeque<>();
    schema.getDefinitions().keySet().forEach(name -> toVisit.add(key(schema.getFullyQualifiedName(), name)));
    while (!toVisit.isEmpty()) {
      String key = toVisit.remove();
      if (reached.containsKey(key)) {
        continue;
      }
      String fullyQualifiedName = key.substring(0, key.indexOf('#'));
      JsonSchemaImpl owner = schemas.computeIfAbsent(fullyQualifiedName, this::load);
      ObjectNode definition = owner.getDefinitions().get(key.substring(key.indexOf('#') + DEFINITIONS.length()));
      if (definition == null) {
        throw new IllegalStateException("No definition " + key);
      }
      reached.put(key, definition);
      definition.findValuesAsText("$ref").forEach(ref -> toVisit.add(resolve(fullyQualifiedName, ref)));
    }
    if (forJson) {
      _jsonMaps.put(schema, aliased(reached, aliases(reached, name -> name)));
    }
    if (forXsd) {
      _xsdMaps.put(schema, aliased(reached, aliases(reached, SchemaDefinitionAliasMapsManager::xmlName)));
    }
  }

  public Map<String, ObjectNode> getDefinitionAliasMapForJSON(JsonSchemaImpl schema) {
    return _jsonMaps.get(schema);
  }

  public Map<String, ObjectNode> getDefinitionAliasMapForXSD(JsonSchemaImpl schema) {
    return _xsdMaps.get(schema);
  }

  private JsonSchemaImpl load(String fullyQualifiedName) {
    JsonSchemaImpl schema = _schemaLoader.apply(fullyQualifiedName).getBase();
    if (schema == null) {
      throw new IllegalStateException("The schema " + fullyQualifiedName + " has errors or is missing");
    }
    return schema;
  }

  private static Map<String, String> aliases(Map<String, ObjectNode> reached, UnaryOperator<String> naming) {
    Map<String, String> aliases = new HashMap<>();
    Set<String> taken = new HashSet<>();
    for (String key : reached.keySet()) {
      String name = naming.apply(key.substring(key.indexOf('#') + DEFINITIONS.length()));
      String alias = name;
      for (int n = 2; !taken.add(alias); n++) {
        alias = name + n;
      }
      aliases.put(key, alias);
    }
    return aliases;
  }

  private static Map<String, ObjectNode> aliased(Map<String, ObjectNode> reached, Map<String, String> aliases) {
    Map<String, ObjectNode> map = new LinkedHashMap<>();
    reached.forEach((key, definition) -> {
      ObjectNode copy = definition.deepCopy();
      String fullyQualifiedName = key.substring(0, key.indexOf('#'));
      JsonUtils.rewriteReferences(copy, ref -> DEFINITIONS + aliases.get(resolve(fullyQualifiedName, ref)));
      map.put(aliases.get(key), copy);
    });
    return map;
  }

  private static String key(String fullyQualifiedName, String definitionName) {
    return fullyQualifiedName + DEFINITIONS + definitionName;
  }

  /** The key of the definition that a reference in the schema of that name names. */
  private static String resolve(String fullyQualifiedName, String ref) {
    int hash = ref.indexOf(DEFINITIONS);
    if (hash < 0) {
      throw new IllegalStateException("A reference must end in #/definitions/<name>: " + ref);
    }
    return key(hash == 0 ? fullyQualifiedName : ref.substring(0, hash), ref.substring(hash + DEFINITIONS.length()));
  }

  /** The name as an XML name: characters an XML name cannot hold become '_', as does a first that cannot start one. */
  public static String xmlName(String name) {
    String xml = name.replaceAll("[^A-Za-z0-9_.-]", "_");
    return xml.isEmpty() || !Character.isLetter(xml.charAt(0)) && xml.charAt(0) != '_' ? "_" + xml : xml;
  }
}
