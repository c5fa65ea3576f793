// Stands in for the platform's schema node of the PCF element <Card>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class CardNode extends AbstractPCFXMLNode {
  public CardNode() {
    super("Card");
  }
}
