// Stands in for the platform's delegate element: fields that the entities naming it in an
// implementsEntity element share. It has no table of its own.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class DelegateNode extends EntityNodeBase {
  public DelegateNode(MetadataLoader loader, Element root, boolean customerExtension) {
    super(loader, root, customerExtension);
  }

  @Override
  protected String readEntityName(Element root) {
    return XmlElements.attr(root, "name");
  }

  public String getName() {
    return getEntityName();
  }

  public boolean isPersistent() {
    return false;
  }
}
