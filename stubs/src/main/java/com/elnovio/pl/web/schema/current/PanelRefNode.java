// Stands in for the platform's schema node of the PCF element <PanelRef>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class PanelRefNode extends AbstractPCFXMLNode {
  public static final String DEF = "def";

  public PanelRefNode() {
    super("PanelRef");
  }
}
