// Stands in for the platform's include element of a dependentKey: a typecode (code attribute) or a
// category (category attribute) the typekey may hold.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class IncludeNode {
  private final String _code;
  private final String _category;

  public IncludeNode(Element element) {
    _code = XmlElements.attr(element, "code");
    _category = XmlElements.attr(element, "category");
  }

  /** The typecode, or null. */
  public String getCode() {
    return _code;
  }

  /** The category, or null. */
  public String getCategory() {
    return _category;
  }
}
