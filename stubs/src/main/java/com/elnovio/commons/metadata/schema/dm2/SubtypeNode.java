// Stands in for the platform's subtype element: an entity kept in the table of the entity its
// supertype attribute names.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class SubtypeNode extends EntityNodeBase {
  private final String _supertypeName;

  public SubtypeNode(MetadataLoader loader, Element root, boolean customerExtension) {
    super(loader, root, customerExtension);
    _supertypeName = XmlElements.attr(root, "supertype");
  }

  @Override
  public EntityNodeBase getSuperEntity() {
    return getLoader().getEntity(_supertypeName);
  }

  public boolean isPersistent() {
    return getSuperEntity().isPersistent();
  }

  @Override
  public void verifyReferences() {
    EntityNodeBase superEntity = getSuperEntity();
    if (superEntity == null || superEntity instanceof DelegateNode) {
      throw new IllegalStateException("Subtype " + getEntityName() + " has unknown supertype " + _supertypeName);
    }
    for (EntityNodeBase ancestor = superEntity; ancestor != null; ancestor = ancestor.getSuperEntity()) {
      if (ancestor == this) {
        throw new IllegalStateException("Subtype " + getEntityName() + " is its own supertype");
      }
    }
    super.verifyReferences();
  }
}
