// Stands in for the platform's schema node of the PCF element <ToolbarButtonSet>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ToolbarButtonSetNode extends AbstractPCFXMLNode {
  public ToolbarButtonSetNode() {
    super("ToolbarButtonSet");
  }
}
