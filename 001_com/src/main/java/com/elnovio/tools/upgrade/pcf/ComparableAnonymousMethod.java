/*
 * Wraps an anonymous method so that PCFUpgrader can deduplicate and order it. Equality and hashing
 * use the adjusted attribute name plus the PCF node. Ordering uses the line, then the column, of
 * the method's config XML node. getAttributeName renames a few attributes before the name is used
 * to search the PCF source.
 */
package com.elnovio.tools.upgrade.pcf;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import gw.lang.parser.IParsedElement;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;

public class ComparableAnonymousMethod implements Comparable<ComparableAnonymousMethod> {
  private AnonymousMethod _method;

  public ComparableAnonymousMethod(AnonymousMethod method) {
    _method = method;
  }

  public PLXMLNode getPCFNode() {
    return _method.getPCFNode();
  }

  public String getAttributeName() {
    String attributeName = _method.getAttributeName();
    // "onStartEditing" is reported as "startEditing". "visible" on a value widget whose parent is
    // a cell widget is reported as "valueVisible". All other names pass through unchanged.
    if(attributeName.equals("onStartEditing")) {
      return "startEditing";
    }
    if (attributeName.equals("visible") && _method.getConfig() instanceof ValueWidgetConfig && _method.getConfig().getParent() instanceof CellWidgetConfig) {
      return "valueVisible";
    }
    return attributeName;
  }

  public int compareTo(ComparableAnonymousMethod that) {
    FileNameAndLineNumber loc1 = _method.getConfig().getXMLNode().getLocation();
    FileNameAndLineNumber loc2 = that._method.getConfig().getXMLNode().getLocation();

    int lineDiff = loc1.getLineNumber() - loc2.getLineNumber();
    if(lineDiff != 0) {
      return lineDiff;
    }
    return loc1.getColumnNumber() - loc2.getColumnNumber();
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ComparableAnonymousMethod that = (ComparableAnonymousMethod) o;

    // Wrappers of distinct AnonymousMethod objects are equal when they share the adjusted name and
    // node, so a HashSet keeps only one of them.
    return getAttributeName().equals(that.getAttributeName()) && getPCFNode().equals(that.getPCFNode());
  }

  public int hashCode() {
    return 3 * getAttributeName().hashCode() + 5 * getPCFNode().hashCode();
  }

  public String toString() {
    return getAttributeName() + " = " + getExpression().toString();
  }

  public IParsedElement getExpression() {
    return _method.getExpression();
  }
}
