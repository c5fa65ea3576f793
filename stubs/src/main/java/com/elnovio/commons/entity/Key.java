// Stands in for the platform's key of an entity row: the type the generated entity classes give a
// foreign key's raw value (see EntityGenLinkField). The generator uses its name only.
package com.elnovio.commons.entity;

public final class Key {
  private Key() {
  }
}
