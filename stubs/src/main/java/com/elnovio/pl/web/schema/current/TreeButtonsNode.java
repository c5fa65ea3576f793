// Stands in for the platform's schema node of the PCF element <TreeButtons>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class TreeButtonsNode extends PLXMLNode {
  public TreeButtonsNode() {
    super("TreeButtons");
  }
}
