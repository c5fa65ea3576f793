// Stands in for the platform's schema node of the PCF element <ToolbarButton>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ToolbarButtonNode extends PLXMLNode {
  public ToolbarButtonNode() {
    super("ToolbarButton");
  }
}
