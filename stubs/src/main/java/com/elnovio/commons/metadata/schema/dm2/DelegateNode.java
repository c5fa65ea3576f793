// Stands in for the platform's delegate element: fields that the entities naming it in an
// implementsEntity element share. It has no table of its own.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class DelegateNode extends EntityNodeBase {
  private final String _requires;

  public DelegateNode(MetadataLoader loader, Element root, boolean customerExtension) {
    super(loader, root, customerExtension);
    _requires = XmlElements.attr(root, "requires");
  }

  @Override
  protected String readEntityName(Element root) {
    return XmlElements.attr(root, "name");
  }

  public String getName() {
    return getEntityName();
  }

  /** The Java interface that an entity implementing it must also implement: its requires attribute, or null. */
  public String getRequires() {
    return _requires;
  }

  /** Whether it is one the platform implies from an entity's type attribute (see isSpecialDelegate(String)). */
  public boolean isSpecialDelegate() {
    return isSpecialDelegate(getName());
  }

  /**
   * Whether a delegate of that name is one the platform implies from an entity's type attribute
   * (Keyable, Editable, Versionable, Retireable): every entity of that kind implements it, and no
   * code is written for it.
   */
  public static boolean isSpecialDelegate(String name) {
    for (EntityTypeAttributes kind : EntityTypeAttributes.values()) {
      if (kind.isKeyable() && kind.name().equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  public boolean isPersistent() {
    return false;
  }
}
