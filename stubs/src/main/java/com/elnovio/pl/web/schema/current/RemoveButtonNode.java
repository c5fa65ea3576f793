// Stands in for the platform's schema node of the PCF element <RemoveButton>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class RemoveButtonNode extends AbstractPCFXMLNode {
  public RemoveButtonNode() {
    super("RemoveButton");
  }
}
