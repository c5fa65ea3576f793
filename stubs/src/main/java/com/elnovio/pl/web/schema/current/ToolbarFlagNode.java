// Stands in for the platform's schema node of the PCF element <ToolbarFlag>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ToolbarFlagNode extends PLXMLNode {
  public static final String NAME = "name";

  public ToolbarFlagNode() {
    super("ToolbarFlag");
  }
}
