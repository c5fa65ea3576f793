// Stands in for the platform's exclude element of a typefilter: one typecode (code attribute).
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class ExcludeNode {
  private final String _code;

  public ExcludeNode(Element element) {
    _code = XmlElements.attr(element, "code");
  }

  public String getCode() {
    return _code;
  }
}
