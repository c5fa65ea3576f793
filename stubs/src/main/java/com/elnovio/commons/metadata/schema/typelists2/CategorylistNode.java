// Stands in for the platform's categorylist element: every typecode of a typelist as category.
package com.elnovio.commons.metadata.schema.typelists2;

import org.w3c.dom.Element;

public class CategorylistNode extends CategoryNodeBase {
  public CategorylistNode(Element element) {
    super(element);
  }
}
