// Stands in for the platform's schema node of the PCF element <ExposeRowTree>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ExposeRowTreeNode extends AbstractPCFXMLNode {
  public ExposeRowTreeNode() {
    super("ExposeRowTree");
  }
}
