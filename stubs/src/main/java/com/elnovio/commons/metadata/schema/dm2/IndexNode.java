// Stands in for the platform's index of an entity: an index element with its indexcol children.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class IndexNode {
  private final String _name;
  private final boolean _unique;
  private final List<IndexColNode> _columns = new ArrayList<>();

  public IndexNode(Element element) {
    _name = XmlElements.attr(element, "name");
    _unique = XmlElements.flag(element, "unique", false);
    for (Element column : XmlElements.children(element, "indexcol")) {
      _columns.add(new IndexColNode(column));
    }
  }

  public String getName() {
    return _name;
  }

  public boolean isUnique() {
    return _unique;
  }

  /** The indexed fields, in key order. */
  public List<IndexColNode> getColumns() {
    return Collections.unmodifiableList(_columns);
  }
}
