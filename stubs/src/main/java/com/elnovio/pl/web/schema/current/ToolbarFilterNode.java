// Stands in for the platform's schema node of the PCF element <ToolbarFilter>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ToolbarFilterNode extends AbstractPCFXMLNode {
  public ToolbarFilterNode() {
    super("ToolbarFilter");
  }
}
