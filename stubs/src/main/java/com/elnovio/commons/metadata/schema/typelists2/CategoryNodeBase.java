// Stands in for the platform's category of a typecode or typefilter: a reference to a typelist
// (typelist attribute; none means the typecode's own typelist).
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public abstract class CategoryNodeBase {
  private final String _typelist;

  protected CategoryNodeBase(Element element) {
    _typelist = XmlElements.attr(element, "typelist");
  }

  public String getTypelist() {
    return _typelist;
  }
}
