// Stands in for the platform's entity element: an entity with its own table.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import org.w3c.dom.Element;

public class EntityNode extends EntityNodeBase {
  public EntityNode(MetadataLoader loader, Element root, boolean customerExtension) {
    super(loader, root, customerExtension);
  }

  public boolean isPersistent() {
    return true;
  }
}
