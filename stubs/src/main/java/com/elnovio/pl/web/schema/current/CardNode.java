// Stands in for the platform's schema node of the PCF element <Card>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class CardNode extends PLXMLNode {
  public CardNode() {
    super("Card");
  }
}
