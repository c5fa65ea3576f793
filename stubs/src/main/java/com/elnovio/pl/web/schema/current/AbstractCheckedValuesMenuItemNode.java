// Stands in for the platform's base of the schema nodes of a CheckedValuesToolbarButton's menu items.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public abstract class AbstractCheckedValuesMenuItemNode extends AbstractPCFXMLNode {
  protected AbstractCheckedValuesMenuItemNode(String elementName) {
    super(elementName);
  }
}
