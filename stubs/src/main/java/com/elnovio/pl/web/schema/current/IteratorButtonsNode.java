// Stands in for the platform's schema node of the PCF element <IteratorButtons>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class IteratorButtonsNode extends AbstractPCFXMLNode {
  public IteratorButtonsNode() {
    super("IteratorButtons");
  }
}
