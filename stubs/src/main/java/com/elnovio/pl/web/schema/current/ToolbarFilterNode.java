// Stands in for the platform's schema node of the PCF element <ToolbarFilter>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ToolbarFilterNode extends PLXMLNode {
  public ToolbarFilterNode() {
    super("ToolbarFilter");
  }
}
