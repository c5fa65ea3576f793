// Stands in for the platform's schema node of the PCF element <ToolbarButton>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ToolbarButtonNode extends AbstractPCFXMLNode {
  public ToolbarButtonNode() {
    super("ToolbarButton");
  }
}
