// Stands in for the platform's edgeForeignKey element: a foreign key kept in a table of its own
// (an edge table) rather than in a column of the owner's.
package com.elnovio.commons.metadata.schema.dm2;

import org.w3c.dom.Element;

public class EdgeForeignKeyNode extends ForeignKeyNode {
  public EdgeForeignKeyNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    super(owner, element, customerExtension);
  }

  @Override
  protected boolean isStoredInColumn() {
    return false;
  }
}
