// Stands in for the platform's foreign key field: a foreignkey element naming its target entity
// (fkentity attribute).
package com.elnovio.commons.metadata.schema.dm2;

import java.util.List;

public interface ILinkNode extends IFieldNode {
  EntityNodeBase getTargetEntity();

  boolean isExportAsId();

  boolean isTriggersValidation();

  /** The arrays of the target entity (or of its supertypes) whose elements this foreign key points back from. */
  List<? extends IArrayNode> getArrays();
}
