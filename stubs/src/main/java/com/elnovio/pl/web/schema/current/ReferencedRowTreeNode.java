// Stands in for the platform's schema node of the PCF element <ReferencedRowTree>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ReferencedRowTreeNode extends AbstractPCFXMLNode {
  public ReferencedRowTreeNode() {
    super("ReferencedRowTree");
  }
}
