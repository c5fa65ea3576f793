// Stands in for the platform's schema node of the PCF element <RemoveButton>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class RemoveButtonNode extends PLXMLNode {
  public RemoveButtonNode() {
    super("RemoveButton");
  }
}
