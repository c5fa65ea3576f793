// Stands in for the platform's schema node of the PCF element <PanelRef>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class PanelRefNode extends PLXMLNode {
  public static final String DEF = "def";

  public PanelRefNode() {
    super("PanelRef");
  }
}
