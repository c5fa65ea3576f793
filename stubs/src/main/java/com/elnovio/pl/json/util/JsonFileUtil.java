// Stands in for the platform's helper on the files of JSON schemas and mappings. A fully qualified
// name is a dotted name and a version, "demo.contact-1.0"; its file is demo/contact-1.0.schema.json
// in a module's schema folder (config/integration/schemas), or demo/contact-1.0.mapping.json in its
// mapping folder (config/integration/mappings). The first module of the module path that holds the
// file wins; a name no module holds has its file in the first module.
package com.elnovio.pl.json.util;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.config.PLConfigResourceKeys;

import java.io.File;

public final class JsonFileUtil {
  public static final String SCHEMA_DIR = PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY.getPath();
  public static final String MAPPING_DIR = PLConfigResourceKeys.JSON_MAPPING_DIR_KEY.getPath();
  public static final String SCHEMA_SUFFIX = ".schema.json";
  public static final String MAPPING_SUFFIX = ".mapping.json";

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
