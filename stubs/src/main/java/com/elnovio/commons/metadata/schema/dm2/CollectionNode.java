// Stands in for the platform's collection element: an array whose elements are modified through
// the collection; addDeprecatedModificationMethods keeps the array's add and remove methods too.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class CollectionNode extends ArrayNode {
  private final boolean _addDeprecatedModificationMethods;

  public CollectionNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    super(owner, element, customerExtension);
    _addDeprecatedModificationMethods = XmlElements.flag(element, "addDeprecatedModificationMethods", false);
  }

  public boolean isAddDeprecatedModificationMethods() {
    return _addDeprecatedModificationMethods;
  }
}
