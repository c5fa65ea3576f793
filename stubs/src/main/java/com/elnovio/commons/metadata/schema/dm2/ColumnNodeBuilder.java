// Stands in for the platform's builder of a column node that no entity file declares: a column
// element of the name, type and description given, of no entity.
package com.elnovio.commons.metadata.schema.dm2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

public class ColumnNodeBuilder {
  private final Element _element;

  public ColumnNodeBuilder() {
    try {
      _element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("column");
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  public ColumnNodeBuilder withName(String name) {
    return with("name", name);
  }

  public ColumnNodeBuilder withType(String type) {
    return with("type", type);
  }

  public ColumnNodeBuilder withDesc(String desc) {
    return with("desc", desc);
  }

  private ColumnNodeBuilder with(String attribute, String value) {
    if (value != null) {
      _element.setAttribute(attribute, value);
    }
    return this;
  }

  public ColumnNode create() {
    return new ColumnNode(null, _element, false);
  }
}
