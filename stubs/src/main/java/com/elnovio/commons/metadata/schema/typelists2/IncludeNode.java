// Stands in for the platform's include element of a typefilter: one typecode (code attribute).
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class IncludeNode {
  private final String _code;

  public IncludeNode(Element element) {
    _code = XmlElements.attr(element, "code");
  }

  public String getCode() {
    return _code;
  }
}
