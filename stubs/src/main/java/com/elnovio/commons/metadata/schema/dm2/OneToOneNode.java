// Stands in for the platform's onetoone element: an array of at most one element of the fkentity
// entity, whose linkField foreign key points back.
package com.elnovio.commons.metadata.schema.dm2;

import org.w3c.dom.Element;

public class OneToOneNode extends ArrayNode {
  public OneToOneNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    super(owner, element, customerExtension);
  }
}
