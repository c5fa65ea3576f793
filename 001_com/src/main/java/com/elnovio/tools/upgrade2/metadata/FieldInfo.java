/*
 * Wraps one field element, applies its overrides in the given order at construction, and reports
 * the field's type and whether it has a localization child.
 */
package com.elnovio.tools.upgrade2.metadata;

import gw.xml.XMLNode;

public class FieldInfo {
  private final XMLNode _field;

  public FieldInfo(XMLNode field, Iterable<? extends XMLNode> overrides) {
    _field = field;
    for (XMLNode override : overrides) {
      applyOverride(override);
    }
  }

  public String getType() {
    return _field.getAttributeValue(EntityInfo.TYPE_ATTRIBUTE_NAME);
  }

  public boolean isLocalized() {
    return _field.getChildElement(EntityInfo.LOCALIZATION_ELEMENT_NAME) != null;
  }

  /**
   * putAll lets a later override replace an earlier value of the same attribute; a localization
   * child is copied in as a clone.
   */
  private void applyOverride(XMLNode override) {
    _field.getAttributes().putAll(override.getAttributes());
    XMLNode localization = override.getChildElement(EntityInfo.LOCALIZATION_ELEMENT_NAME);
    if (localization != null) {
      _field.addChild(localization.clone());
    }
  }
}
