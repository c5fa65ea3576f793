// Stands in for the platform's schema node of the PCF element <ListViewInput>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ListViewInputNode extends AbstractPCFXMLNode {
  public ListViewInputNode() {
    super("ListViewInput");
  }
}
