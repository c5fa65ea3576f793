// Stands in for the platform's helper on the files of JSON schemas and mappings. A fully qualified
// name is a dotted name and a version, "demo.contact-1.0"; its file is demo/contact-1.0.schema.json
// in a module's schema folder (config/integration/schemas), or demo/contact-1.0.mapping.json in its
// mapping folder (config/integration/mappings); a REST API's Swagger document is
// demo/claims-1.0.swagger.yaml in the API folder (config/integration/apis). The first module of the
// module path that holds the file wins; a name no module holds has its file in the first module.
package com.elnovio.pl.json.util;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.schema.JsonSchemaImpl;

import java.io.File;
import java.nio.file.Path;

public final class JsonFileUtil {
  public static final String SCHEMA_DIR = PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY.getPath();
  public static final String MAPPING_DIR = PLConfigResourceKeys.JSON_MAPPING_DIR_KEY.getPath();
  public static final String SCHEMA_SUFFIX = ".schema.json";
  public static final String MAPPING_SUFFIX = ".mapping.json";
  public static final String SWAGGER_DIR = PLConfigResourceKeys.SWAGGER_DIR.getPath();
  public static final String SWAGGER_SUFFIX = ".swagger.yaml";

  private JsonFileUtil() {
  }

  public static String getFullyQualifiedName(String name, String version) {
    return name + "-" + version;
  }

  /** The name part of a fully qualified name: "demo.contact" of "demo.contact-1.0". */
  public static String getName(String fullyQualifiedName) {
    int dash = fullyQualifiedName.lastIndexOf('-');
    return dash < 0 ? fullyQualifiedName : fullyQualifiedName.substring(0, dash);
  }

  /** The version part of a fully qualified name, or "" when it has none. */
  public static String getVersion(String fullyQualifiedName) {
    int dash = fullyQualifiedName.lastIndexOf('-');
    return dash < 0 ? "" : fullyQualifiedName.substring(dash + 1);
  }

  public static File getFileForSchema(String fullyQualifiedName) {
    return find(SCHEMA_DIR, fullyQualifiedName, SCHEMA_SUFFIX);
  }

  public static File getFileForMapping(String fullyQualifiedName) {
    return find(MAPPING_DIR, fullyQualifiedName, MAPPING_SUFFIX);
  }

  public static File getFileForSwaggerSchema(String fullyQualifiedName) {
    return find(SWAGGER_DIR, fullyQualifiedName, SWAGGER_SUFFIX);
  }

  /**
   * The path of a schema, mapping or Swagger file in its module
   * ("config/integration/schemas/demo/person-1.0.schema.json"), as the resource verifier names the
   * files it finds errors in, and as the known breaks list them.
   */
  public static String getFileNameAndPackage(File file) {
    Path path = file.getAbsoluteFile().toPath().normalize();
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for (String module : access.getAllModuleNames()) {
      Path root = access.getModuleRoot(module).getAbsoluteFile().toPath().normalize();
      if (path.startsWith(root)) {
        return root.relativize(path).toString().replace(File.separatorChar, '/');
      }
    }
    return file.getName();
  }

  /**
   * The fully qualified name of a schema, mapping or Swagger file of a module: "demo.person-1.0" of
   * config/integration/schemas/demo/person-1.0.schema.json.
   */
  public static String getFullyQualifiedNameFromFile(File file) {
    String path = getFileNameAndPackage(file);
    for (String folder : new String[]{SCHEMA_DIR, MAPPING_DIR, SWAGGER_DIR}) {
      for (String suffix : new String[]{SCHEMA_SUFFIX, MAPPING_SUFFIX, SWAGGER_SUFFIX}) {
        if (path.startsWith(folder + "/") && path.endsWith(suffix)) {
          return path.substring(folder.length() + 1, path.length() - suffix.length()).replace('/', '.');
        }
      }
    }
    throw new IllegalArgumentException(file + " is no schema, mapping or Swagger file of a module");
  }

  /** The name of the XSD made of a schema, its package in the name: "demo.person-1.0.xsd". */
  public static String getJsonSchemaXSDFileNameWithPackage(JsonSchemaImpl schema) {
    return getFullyQualifiedName(schema.getName(), schema.getVersion()) + ".xsd";
  }

  private static File find(String folder, String fullyQualifiedName, String suffix) {
    String version = getVersion(fullyQualifiedName);
    String path = folder + "/" + getName(fullyQualifiedName).replace('.', '/') + (version.isEmpty() ? "" : "-" + version) + suffix;
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for (String module : access.getAllModuleNames()) {
      File file = new File(access.getModuleRoot(module), path);
      if (file.isFile()) {
        return file;
      }
    }
    return new File(access.getModuleRoot(access.getAllModuleNames().get(0)), path);
  }
}
