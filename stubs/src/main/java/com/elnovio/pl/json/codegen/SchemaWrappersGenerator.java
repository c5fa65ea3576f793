// Stands in for the platform's generator of JSON schema wrappers: for each object definition of a
// schema, a Gosu class over the JSON object (a Map) with a typed property for each of its properties.
// The classes of schema demo.contact-1.0 go to <module>/gsrc/jsonschema/demo/contact/v1_0, package
// jsonschema.demo.contact.v1_0; the schemas that it references are generated with it. A schema goes
// to the module given, else to the module whose files hold it. When asked to, the generator deletes
// the other classes below <module>/gsrc/jsonschema, which only it writes. A schema that does not load
// is logged, and the generation then reports failure.
package com.elnovio.pl.json.codegen;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gw.api.system.PLLoggerCategory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SchemaWrappersGenerator {
  public static final String ROOT_PACKAGE = "jsonschema";

  private final Function<String, JsonSchemaWithValidation> _schemaLoader;
  private final boolean _deleteOthers;
  private final Map<String, File> _schemas = new LinkedHashMap<>();

  private SchemaWrappersGenerator(Function<String, JsonSchemaWithValidation> schemaLoader, boolean deleteOthers) {
    _schemaLoader = schemaLoader;
    _deleteOthers = deleteOthers;
  }

  public static SchemaWrappersGenerator createSchemaWrappersGenerator(Function<String, JsonSchemaWithValidation> schemaLoader,
                                                                      boolean deleteOthers) {
    return new SchemaWrappersGenerator(schemaLoader, deleteOthers);
  }

  /** Generates the schemas into the module; a null module folder means the module of each schema. */
  public static boolean generateAllSchemaWrappersForModule(Function<String, JsonSchemaWithValidation> schemaLoader,
                                                           List<String> schemaNames, File moduleRootDir, boolean deleteOthers) {
    SchemaWrappersGenerator generator = new SchemaWrappersGenerator(schemaLoader, deleteOthers);
    generator.recordSchemasToGenerateForModule(schemaNames, moduleRootDir);
    return generator.generateSchemaWrappers();
  }

  public void recordSchemasToGenerateForModule(List<String> schemaNames, File moduleRootDir) {
    for (String schemaName : schemaNames) {
      _schemas.put(schemaName, moduleRootDir);
    }
  }

  /** Writes the wrappers of the recorded schemas; false when a schema did not load. */
  public boolean generateSchemaWrappers() {
    boolean ok = true;
    Map<File, Set<Path>> written = new LinkedHashMap<>();
    Set<String> done = new HashSet<>();
    List<Map.Entry<String, File>> work = new ArrayList<>(_schemas.entrySet());
    for (int i = 0; i < work.size(); i++) {
      String schemaName = work.get(i).getKey();
      if (!done.add(schemaName)) {
        continue;
      }
      JsonSchemaWithValidation loaded = _schemaLoader.apply(schemaName);
      JsonSchemaImpl schema = loaded.getBase();
      loaded.getValidationResult().getIssues().forEach(issue -> PLLoggerCategory.JSON_SCHEMA_CONFIG.error(issue.localizeMessageWithLocation()));
      if (schema == null) {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error("Schema " + schemaName + " does not load; no wrappers are generated for it");
        ok = false;
        continue;
      }
      File module = work.get(i).getValue() != null ? work.get(i).getValue() : moduleOf(schema.getFile());
      Set<String> referenced = new LinkedHashSet<>();
      for (Map.Entry<String, ObjectNode> definition : schema.getDefinitions().entrySet()) {
        if ("object".equals(definition.getValue().path("type").asText())) {
          Path file = write(module, schema, definition.getKey(), definition.getValue(), referenced);
          written.computeIfAbsent(module, m -> new HashSet<>()).add(file);
        }
      }
      for (String other : referenced) {
        work.add(Map.entry(other, module));
      }
    }
    if (_deleteOthers) {
      written.forEach(this::deleteOthers);
    }
    return ok;
  }

  private Path write(File module, JsonSchemaImpl schema, String definitionName, ObjectNode definition, Set<String> referenced) {
    String packageName = packageOf(schema.getFullyQualifiedName());
    String className = identifier(definitionName);
    StringBuilder out = new StringBuilder();
    out.append("package ").append(packageName).append("\n\nuses java.util.List\nuses java.util.Map\n\n")
        .append("/**\n * Definition ").append(definitionName).append(" of JSON schema ").append(schema.getFullyQualifiedName())
        .append(".\n * Generated by the JSON schema wrapper generator: do not edit.\n */\n")
        .append("class ").append(className).append(" {\n")
        .append("  var _json : Map<String, Object>\n\n")
        .append("  construct(json : Map<String, Object>) {\n    _json = json\n  }\n\n")
        .append("  /** The JSON object this wraps. */\n")
        .append("  property get Json() : Map<String, Object> {\n    return _json\n  }\n");
    for (Iterator<Map.Entry<String, JsonNode>> fields = definition.path("properties").fields(); fields.hasNext(); ) {
      Map.Entry<String, JsonNode> field = fields.next();
      String name = identifier(field.getKey());
      String key = field.getKey().replace("\\", "\\\\").replace("\"", "\\\"");
      JsonNode property = field.getValue();
      String wrapper = wrapperType(schema, property, referenced);
      if (wrapper != null) {
        out.append("\n  property get ").append(name).append("() : ").append(wrapper).append(" {\n")
            .append("    var value = _json.get(\"").append(key).append("\") as Map<String, Object>\n")
            .append("    return value == null ? null : new ").append(wrapper).append("(value)\n  }\n")
            .append("\n  property set ").append(name).append("(value : ").append(wrapper).append(") {\n")
            .append("    _json.put(\"").append(key).append("\", value == null ? null : value.Json)\n  }\n");
      } else {
        String type = valueType(schema, property, referenced);
        out.append("\n  property get ").append(name).append("() : ").append(type).append(" {\n")
            .append("    return _json.get(\"").append(key).append("\") as ").append(type).append("\n  }\n")
            .append("\n  property set ").append(name).append("(value : ").append(type).append(") {\n")
            .append("    _json.put(\"").append(key).append("\", value)\n  }\n");
      }
    }
    out.append("}\n");
    Path file = module.toPath().resolve("gsrc").resolve(packageName.replace('.', '/')).resolve(className + ".gs");
    try {
      Files.createDirectories(file.getParent());
      byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
      if (!Files.exists(file) || !Arrays.equals(Files.readAllBytes(file), bytes)) {
        Files.write(file, bytes);
        PLLoggerCategory.JSON_SCHEMA_CONFIG.info("Wrote " + file);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return file;
  }

  /** The wrapper class of a referenced definition, or null for a property of another kind. */
  private static String wrapperType(JsonSchemaImpl schema, JsonNode property, Set<String> referenced) {
    if (!property.has("$ref")) {
      return null;
    }
    String ref = property.get("$ref").asText();
    int hash = ref.indexOf("#/definitions/");
    String other = ref.substring(0, hash);
    if (!other.isEmpty()) {
      referenced.add(other);
    }
    return packageOf(other.isEmpty() ? schema.getFullyQualifiedName() : other) + "." + identifier(ref.substring(hash + 14));
  }

  private static String valueType(JsonSchemaImpl schema, JsonNode property, Set<String> referenced) {
    switch (property.path("type").asText()) {
      case "string":
        return "String";
      case "integer":
        return "Long";
      case "number":
        return "java.math.BigDecimal";
      case "boolean":
        return "Boolean";
      case "array":
        JsonNode items = property.get("items");
        String wrapper = wrapperType(schema, items, referenced);
        return "List<" + (wrapper != null ? "Map<String, Object>" : valueType(schema, items, referenced)) + ">";
      default:
        return "Map<String, Object>";
    }
  }

  private static File moduleOf(File schemaFile) {
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for (String module : access.getAllModuleNames()) {
      if (schemaFile.toPath().startsWith(access.getModuleRoot(module).toPath())) {
        return access.getModuleRoot(module);
      }
    }
    throw new IllegalStateException(schemaFile + " is in no module");
  }

  private void deleteOthers(File module, Set<Path> kept) {
    Path root = module.toPath().resolve("gsrc").resolve(ROOT_PACKAGE);
    try (Stream<Path> files = Files.walk(root)) {
      for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
        if (!kept.contains(file)) {
          Files.delete(file);
          PLLoggerCategory.JSON_SCHEMA_CONFIG.info("Deleted " + file);
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The package of a schema's wrappers: demo.contact-1.0 gives jsonschema.demo.contact.v1_0. */
  static String packageOf(String fullyQualifiedName) {
    String version = JsonFileUtil.getVersion(fullyQualifiedName);
    return ROOT_PACKAGE + "." + JsonFileUtil.getName(fullyQualifiedName)
        + (version.isEmpty() ? "" : ".v" + version.replaceAll("[^A-Za-z0-9]", "_"));
  }

  private static String identifier(String name) {
    String fit = name.replaceAll("[^A-Za-z0-9_]", "_");
    return Character.toUpperCase(fit.charAt(0)) + fit.substring(1);
  }
}
