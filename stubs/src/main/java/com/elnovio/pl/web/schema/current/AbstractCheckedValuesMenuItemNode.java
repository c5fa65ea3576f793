// Stands in for the platform's base of the schema nodes of a CheckedValuesToolbarButton's menu items.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public abstract class AbstractCheckedValuesMenuItemNode extends PLXMLNode {
  protected AbstractCheckedValuesMenuItemNode(String elementName) {
    super(elementName);
  }
}
