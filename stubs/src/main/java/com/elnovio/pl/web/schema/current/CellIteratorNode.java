// Stands in for the platform's schema node of the PCF element <CellIterator>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class CellIteratorNode extends AbstractPCFXMLNode {
  public CellIteratorNode() {
    super("CellIterator");
  }
}
