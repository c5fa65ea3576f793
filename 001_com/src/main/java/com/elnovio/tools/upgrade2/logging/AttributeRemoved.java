/*
 * Records the removal of an attribute from a widget in a file. The fluent with-setters fill in the
 * attribute name and widget ID that getExtraInfo reports, and a value left unset prints as null.
 */
package com.elnovio.tools.upgrade2.logging;

import gw.fs.IFile;

public class AttributeRemoved extends FileChange {

  private String _widgetID;
  private String _attributeName;


  public AttributeRemoved(IFile file) {
    super(file);
  }

  @Override
  public String getType() {
   return "Attribute removed";
  }

  @Override
  public String getExtraInfo() {
    return "name = '" + _attributeName + "' widget ID = '" + _widgetID + "'";
  }

  public AttributeRemoved withAttributeName(String attributeName) {
    _attributeName = attributeName;
    return this;
  }

  public AttributeRemoved withWidgetId(String widgetId) {
    _widgetID = widgetId;
    return this;
  }

}
