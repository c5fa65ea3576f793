// Stands in for the platform's schema node of the PCF element <RowIterator>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class RowIteratorNode extends PLXMLNode {
  public RowIteratorNode() {
    super("RowIterator");
  }
}
