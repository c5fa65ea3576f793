// Stands in for the platform's schema node of the PCF element <AddMenuItem>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class AddMenuItemNode extends AbstractPCFXMLNode {
  public AddMenuItemNode() {
    super("AddMenuItem");
  }
}
