// Stands in for the platform's schema node of the PCF element <AddButton>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class AddButtonNode extends AbstractPCFXMLNode {
  public AddButtonNode() {
    super("AddButton");
  }
}
