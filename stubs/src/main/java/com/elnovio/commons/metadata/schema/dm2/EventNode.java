// Stands in for the platform's messaging event of an entity: an event element (name attribute)
// inside its events element.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class EventNode {
  private final String _name;
  private final String _description;

  public EventNode(Element element) {
    _name = XmlElements.attr(element, "name");
    _description = XmlElements.attr(element, "desc");
  }

  public String getName() {
    return _name;
  }

  public String getDescription() {
    return _description;
  }
}
