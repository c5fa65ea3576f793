// Stands in for the platform's array field: an array element naming the entity of its elements
// (arrayentity) and their foreign key back (arrayfield), or a onetoone element (fkentity, linkField).
package com.elnovio.commons.metadata.schema.dm2;

public interface IArrayNode extends IFieldNode {
  EntityNodeBase getTargetEntity();

  /** The name of the target's foreign key that points back to the array's owner. */
  String getArrayField();

  boolean isTriggersValidation();

  /** Whether it is a onetoone element: at most one element. */
  boolean isOneToOneArray();
}
