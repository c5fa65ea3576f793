// Stands in for the platform's schema node of the PCF element <RowIterator>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class RowIteratorNode extends AbstractPCFXMLNode {
  public RowIteratorNode() {
    super("RowIterator");
  }
}
