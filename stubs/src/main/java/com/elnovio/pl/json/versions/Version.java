// Stands in for the platform's version of a REST API or an integration schema: its name (e.g.
// "demo.contact") and its version number (e.g. "1.2"), read from a file named
// <name path>-<version><suffix>, e.g. demo/contact-1.2.schema.json below the folder of its type.
package com.elnovio.pl.json.versions;

import java.util.Arrays;

public class Version implements Comparable<Version> {
  /** The kinds of versioned files: their name on the command line, folder in a module and suffix. */
  public enum SchemaType {
    API("api", "config/integration/apis", ".swagger.yaml"),
    SCHEMA("schema", "config/integration/schemas", ".schema.json");

    private final String _code;
    private final String _folder;
    private final String _suffix;

    SchemaType(String code, String folder, String suffix) {
      _code = code;
      _folder = folder;
      _suffix = suffix;
    }

    public String getCode() {
      return _code;
    }

    /** The folder of the files of this type, relative to a module folder. */
    public String getFolder() {
      return _folder;
    }

    public String getSuffix() {
      return _suffix;
    }
  }

  private final SchemaType _type;
  private final String _name;
  private final String _version;

  public Version(SchemaType type, String name, String version) {
    _type = type;
    _name = name;
    _version = version;
  }

  public SchemaType getType() {
    return _type;
  }

  public String getName() {
    return _name;
  }

  public String getVersion() {
    return _version;
  }

  /** Orders by version number, part by part: 1.10 comes after 1.9. */
  @Override
  public int compareTo(Version other) {
    return Arrays.compare(numbers(_version), numbers(other._version));
  }

  private static int[] numbers(String version) {
    return Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
  }

  @Override
  public String toString() {
    return _name + "-" + _version;
  }
}
