// Stands in for the platform's componentref element: the fields of the component its ref attribute
// names, held by the entity; with flatten="true" they are columns of the entity's own, named with
// the prefix attribute before them.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import org.w3c.dom.Element;

public class ComponentRefNode extends FieldNodeBase {
  private final String _ref;
  private final boolean _flatten;
  private final String _prefix;

  public ComponentRefNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    super(owner, element, customerExtension);
    _ref = XmlElements.attr(element, "ref");
    _flatten = XmlElements.flag(element, "flatten", false);
    _prefix = XmlElements.attr(element, "prefix");
  }

  protected boolean isStoredInColumn() {
    return false;
  }

  /** The component's name. */
  public String getRef() {
    return _ref;
  }

  public boolean isFlatten() {
    return _flatten;
  }

  /** The prefix of the flattened columns' names, or null. */
  public String getPrefix() {
    return _prefix;
  }

  @Override
  public void verifyReferences() {
    if (!(getOwner().getLoader().getEntity(_ref) instanceof ComponentNode)) {
      throw new IllegalStateException("Component reference " + this + " refers to unknown component " + _ref);
    }
  }
}
