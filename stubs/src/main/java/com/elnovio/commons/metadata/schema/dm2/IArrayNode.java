// Stands in for the platform's array field: an array element naming the entity of its elements
// (arrayentity) and their foreign key back (arrayfield), or a onetoone element (fkentity, linkField).
package com.elnovio.commons.metadata.schema.dm2;

import java.util.List;

public interface IArrayNode extends IFieldNode {
  EntityNodeBase getTargetEntity();

  /** The name of the target's foreign key that points back to the array's owner. */
  String getArrayField();

  boolean isTriggersValidation();

  /** Whether it is a onetoone element: at most one element. */
  boolean isOneToOneArray();

  /** Whether it is a collection element (see CollectionNode). */
  boolean isCollection();

  /** The array as the collection it is; only for a collection. */
  CollectionNode asCollection();

  /** Whether its elements are effective-dated: the target entity's kind is. */
  boolean isEffDated();

  /** The views of its elements keyed by a field of theirs. */
  List<? extends ArrayAssociationNodeBase> getArrayAssociations();
}
