// Stands in for the platform's typekey element: a code of the typelist the typelist attribute
// names, optionally narrowed by a typefilter and by keyfilter children.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TypekeyNode extends FieldNodeBase implements ITypekeyNode {
  private final String _typelist;
  private final String _default;
  private final String _typefilter;
  private final List<KeyfilterNode> _keyfilters = new ArrayList<>();

  public TypekeyNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    super(owner, element, customerExtension);
    _typelist = XmlElements.attr(element, "typelist");
    _default = XmlElements.attr(element, "default");
    _typefilter = XmlElements.attr(element, "typefilter");
    NodeList keyfilters = element.getElementsByTagNameNS("*", "keyfilter");
    for (int i = 0; i < keyfilters.getLength(); i++) {
      _keyfilters.add(new KeyfilterNode((Element) keyfilters.item(i)));
    }
  }

  protected boolean isStoredInColumn() {
    return true;
  }

  public String getTypelist() {
    return _typelist;
  }

  public TypelistNode getTypelistData() {
    return getOwner().getLoader().getTypelist(_typelist);
  }

  public String getDefault() {
    return _default;
  }

  public String getTypefilter() {
    return _typefilter;
  }

  public List<? extends KeyfilterNode> getKeyfilters() {
    return Collections.unmodifiableList(_keyfilters);
  }

  @Override
  public void verifyReferences() {
    if (getOwner().getLoader().getTypelist(_typelist) == null) {
      throw new IllegalStateException("Typekey " + this + " refers to unknown typelist " + _typelist);
    }
  }
}
