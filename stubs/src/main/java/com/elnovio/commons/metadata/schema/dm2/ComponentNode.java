// Stands in for the platform's component element: a group of fields that entities hold through a
// componentref field. It has no table of its own.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import org.w3c.dom.Element;

public class ComponentNode extends EntityNodeBase {
  public ComponentNode(MetadataLoader loader, Element root, boolean customerExtension) {
    super(loader, root, customerExtension);
  }

  public boolean isPersistent() {
    return false;
  }
}
