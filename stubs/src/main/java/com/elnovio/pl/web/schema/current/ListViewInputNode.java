// Stands in for the platform's schema node of the PCF element <ListViewInput>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ListViewInputNode extends PLXMLNode {
  public ListViewInputNode() {
    super("ListViewInput");
  }
}
