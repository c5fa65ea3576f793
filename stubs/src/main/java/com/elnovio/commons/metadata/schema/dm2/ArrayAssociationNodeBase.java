// Stands in for the platform's association of an array: a view of the array's elements keyed by a
// field of theirs (its maps), with a getter and a setter a key. The data model here declares none
// (see ArrayNode.getArrayAssociations).
package com.elnovio.commons.metadata.schema.dm2;

import java.util.List;

public abstract class ArrayAssociationNodeBase {
  public abstract boolean isHasGetter();

  public abstract boolean isHasSetter();

  /** The array it is a view of. */
  public abstract ArrayNode getArray();

  /** Whether a key gives several elements (an array) rather than one. */
  public abstract boolean isArray();

  public abstract List<? extends ArrayAssociationMapNodeBase> getMaps();
}
