// Stands in for the platform's schema node of the PCF element <RowSetRef>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class RowSetRefNode extends AbstractPCFXMLNode {
  public RowSetRefNode() {
    super("RowSetRef");
  }
}
