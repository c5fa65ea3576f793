// Stands in for the platform's schema node of the PCF element <AddMenuItem>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class AddMenuItemNode extends PLXMLNode {
  public AddMenuItemNode() {
    super("AddMenuItem");
  }
}
