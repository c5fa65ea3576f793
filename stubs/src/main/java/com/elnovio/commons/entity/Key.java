// Stands in for the platform's key of an entity row: its entity type and ID value. The generated
// entity classes give a foreign key's raw value this type (see EntityGenLinkField); the test
// harness's key generator makes them.
package com.elnovio.commons.entity;

import gw.entity.IEntityType;

public final class Key {
  private final IEntityType _type;
  private final long _value;

  public Key(IEntityType type, long value) {
    _type = type;
    _value = value;
  }

  public IEntityType getType() {
    return _type;
  }

  public long getValue() {
    return _value;
  }
}
