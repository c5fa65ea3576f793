// Stands in for the platform's keyfilter element of a typekey: the path (name attribute) of a
// typekey, through foreign keys, that filters the typekey's codes by category.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class KeyfilterNode {
  private final String _name;

  public KeyfilterNode(Element element) {
    _name = XmlElements.attr(element, "name");
  }

  public String getName() {
    return _name;
  }
}
