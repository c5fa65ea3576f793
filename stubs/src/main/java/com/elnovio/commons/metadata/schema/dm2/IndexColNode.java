// Stands in for the platform's indexcol element: one field (name attribute) of an index.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class IndexColNode {
  private final String _name;

  public IndexColNode(Element element) {
    _name = XmlElements.attr(element, "name");
  }

  public String getName() {
    return _name;
  }
}
