// Stands in for the platform's schema node of the PCF element <ToolbarFlag>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ToolbarFlagNode extends AbstractPCFXMLNode {
  public static final String NAME = "name";

  public ToolbarFlagNode() {
    super("ToolbarFlag");
  }
}
