// Stands in for the platform's schema node of the PCF element <RowTree>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class RowTreeNode extends PLXMLNode {
  public RowTreeNode() {
    super("RowTree");
  }
}
