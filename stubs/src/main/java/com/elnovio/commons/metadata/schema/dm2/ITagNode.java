// Stands in for the platform's tag of a field: a tag element with a name and an optional value.
package com.elnovio.commons.metadata.schema.dm2;

public interface ITagNode {
  String getName();

  String getValue();
}
