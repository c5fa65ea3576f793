// Stands in for the platform's schema node of the PCF element <TreeButtons>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class TreeButtonsNode extends AbstractPCFXMLNode {
  public TreeButtonsNode() {
    super("TreeButtons");
  }
}
