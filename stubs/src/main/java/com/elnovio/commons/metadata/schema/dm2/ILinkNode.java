// Stands in for the platform's foreign key field: a foreignkey element naming its target entity
// (fkentity attribute).
package com.elnovio.commons.metadata.schema.dm2;

public interface ILinkNode extends IFieldNode {
  EntityNodeBase getTargetEntity();

  boolean isExportAsId();

  boolean isTriggersValidation();
}
