// Stands in for the platform's schema node of a PCF file's root element, <PCF>, which holds the
// file's top-level elements.
package com.elnovio.pl.web.schema.current;

import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;

public class PCFNode extends PLXMLNode {
  public PCFNode() {
    super("PCF");
  }

  /**
   * Hands this node, then each node below it in document order, to the visitor. The nodes are
   * taken before the first visit, so the visitor may add nodes (which it is not handed).
   */
  public void visitAllForUpgrade(XMLNodeVisitor<PLXMLNode> visitor) {
    List<PLXMLNode> nodes = new ArrayList<>();
    each(nodes::add);
    for (PLXMLNode node : nodes) {
      visitor.visit(node);
    }
  }
}
