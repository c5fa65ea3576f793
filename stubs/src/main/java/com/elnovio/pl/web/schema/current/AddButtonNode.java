// Stands in for the platform's schema node of the PCF element <AddButton>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class AddButtonNode extends PLXMLNode {
  public AddButtonNode() {
    super("AddButton");
  }
}
