// Stands in for the platform's base of a JSON document the JSON layer has read (an integration
// schema, a Swagger document): it is named by a dotted name and a version, "demo.person-1.0", and
// was read from its file.
package com.elnovio.pl.json.base;

import java.io.File;

public abstract class BaseJsonParseObject {
  private final String _fullyQualifiedName;
  private final String _name;
  private final String _version;
  private final File _file;

  protected BaseJsonParseObject(String fullyQualifiedName, String name, String version, File file) {
    _fullyQualifiedName = fullyQualifiedName;
    _name = name;
    _version = version;
    _file = file;
  }

  public String getFullyQualifiedName() {
    return _fullyQualifiedName;
  }

  public String getName() {
    return _name;
  }

  public String getVersion() {
    return _version;
  }

  public File getFile() {
    return _file;
  }
}
