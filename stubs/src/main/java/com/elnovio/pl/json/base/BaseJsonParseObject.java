// Stands in for the platform's base of a JSON document the JSON layer has read (an integration
// schema, a Swagger document): it is named by a dotted name and a version, "demo.person-1.0".
package com.elnovio.pl.json.base;

public abstract class BaseJsonParseObject {
  public abstract String getFullyQualifiedName();

  public abstract String getName();

  public abstract String getVersion();
}
