// Stands in for the platform's schema node of the PCF element <ListViewPanel>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ListViewPanelNode extends AbstractPCFXMLNode {
  public ListViewPanelNode() {
    super("ListViewPanel");
  }
}
