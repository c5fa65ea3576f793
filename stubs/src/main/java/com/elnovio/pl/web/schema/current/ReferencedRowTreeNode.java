// Stands in for the platform's schema node of the PCF element <ReferencedRowTree>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ReferencedRowTreeNode extends PLXMLNode {
  public ReferencedRowTreeNode() {
    super("ReferencedRowTree");
  }
}
