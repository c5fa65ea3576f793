// Stands in for the platform's schema node of the PCF element <ExposeRowTree>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ExposeRowTreeNode extends PLXMLNode {
  public ExposeRowTreeNode() {
    super("ExposeRowTree");
  }
}
