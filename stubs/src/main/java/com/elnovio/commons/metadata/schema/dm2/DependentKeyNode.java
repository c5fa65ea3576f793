// Stands in for the platform's dependentKey element: the typekey (typekey attribute) whose value
// decides whether dependent fields are there, and the codes and categories (include children) for
// which they are.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class DependentKeyNode {
  private final String _typekey;
  private final List<IncludeNode> _includes = new ArrayList<>();

  public DependentKeyNode(Element element) {
    _typekey = XmlElements.attr(element, "typekey");
    for (Element include : XmlElements.children(element, "include")) {
      _includes.add(new IncludeNode(include));
    }
  }

  public String getTypekey() {
    return _typekey;
  }

  public List<IncludeNode> getIncludes() {
    return Collections.unmodifiableList(_includes);
  }
}
