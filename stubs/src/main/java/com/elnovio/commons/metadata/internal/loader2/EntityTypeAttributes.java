// Stands in for the platform's kind of an entity, named by its type attribute. Each kind adds to
// the one before: a keyable entity has an ID, an editable one records its changes, a versionable
// one a bean version, a retireable one can be retired. An entity with no type attribute is
// nonkeyable.
package com.elnovio.commons.metadata.internal.loader2;

public enum EntityTypeAttributes {
  /** The kind of an entity's aspect: a part of its class, no entity of its own. */
  ASPECT,
  NONKEYABLE, KEYABLE, EDITABLE, VERSIONABLE, RETIREABLE;

  public boolean isKeyable() {
    return compareTo(KEYABLE) >= 0;
  }

  public boolean isEditable() {
    return compareTo(EDITABLE) >= 0;
  }

  public boolean isVersionable() {
    return compareTo(VERSIONABLE) >= 0;
  }

  public boolean isRetireable() {
    return compareTo(RETIREABLE) >= 0;
  }

  /** Whether its rows are effective-dated: no kind here is (the data model has no effective dates). */
  public boolean isEffDated() {
    return false;
  }

  /** Whether it is the branch that effective-dated rows belong to: no kind here is. */
  public boolean isEffDatedBranch() {
    return false;
  }

  /** Whether it holds effective-dated branches: no kind here does. */
  public boolean isEffDatedContainer() {
    return false;
  }

  /** The kind a type attribute names, e.g. "retireable"; none is NONKEYABLE. */
  public static EntityTypeAttributes parse(String type) {
    if (type == null) {
      return NONKEYABLE;
    }
    for (EntityTypeAttributes kind : values()) {
      if (kind.name().equalsIgnoreCase(type)) {
        return kind;
      }
    }
    throw new IllegalStateException("Unknown entity type " + type);
  }
}
