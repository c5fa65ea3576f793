// Stands in for the platform's nonPersistentEntity element: an entity kept in no table.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import org.w3c.dom.Element;

public class NonPersistentEntityNode extends EntityNodeBase {
  public NonPersistentEntityNode(MetadataLoader loader, Element root, boolean customerExtension) {
    super(loader, root, customerExtension);
  }

  public boolean isPersistent() {
    return false;
  }
}
