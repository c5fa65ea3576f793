// Stands in for the platform's category element: one typecode (code attribute) of a typelist.
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class CategoryNode extends CategoryNodeBase {
  private final String _code;

  public CategoryNode(Element element) {
    super(element);
    _code = XmlElements.attr(element, "code");
  }

  public String getCode() {
    return _code;
  }
}
