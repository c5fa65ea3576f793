// Stands in for the platform's schema node of the PCF element <CellIterator>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class CellIteratorNode extends PLXMLNode {
  public CellIteratorNode() {
    super("CellIterator");
  }
}
