// Stands in for the platform's schema node of the PCF element <IteratorButtons>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class IteratorButtonsNode extends PLXMLNode {
  public IteratorButtonsNode() {
    super("IteratorButtons");
  }
}
