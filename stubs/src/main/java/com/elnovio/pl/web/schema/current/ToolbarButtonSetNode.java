// Stands in for the platform's schema node of the PCF element <ToolbarButtonSet>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ToolbarButtonSetNode extends PLXMLNode {
  public ToolbarButtonSetNode() {
    super("ToolbarButtonSet");
  }
}
