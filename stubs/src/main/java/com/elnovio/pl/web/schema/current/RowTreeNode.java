// Stands in for the platform's schema node of the PCF element <RowTree>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class RowTreeNode extends AbstractPCFXMLNode {
  public RowTreeNode() {
    super("RowTree");
  }
}
