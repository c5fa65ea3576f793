// Stands in for the platform's schema node of the PCF element <RowSetRef>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class RowSetRefNode extends PLXMLNode {
  public RowSetRefNode() {
    super("RowSetRef");
  }
}
