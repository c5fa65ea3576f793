// Stands in for the platform's schema node of the PCF element <ListViewPanel>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ListViewPanelNode extends PLXMLNode {
  public ListViewPanelNode() {
    super("ListViewPanel");
  }
}
