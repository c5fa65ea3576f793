/*
 * Records that one attribute of one screen widget refers to a permission, and exposes the widget's
 * page name together with the shared file name and link for that page. The natural ordering is
 * case-sensitive, by page name, then widget name, then attribute. The nested comparator orders by
 * widget name alone, ignoring case.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.tools.dictionary.security.elements.WidgetWrapper;

import java.util.Comparator;

public class ScreenElementPermissionReference implements PagePermissionReference, Comparable {

  private WidgetWrapper _element;
  private String _attribute;

  public ScreenElementPermissionReference( WidgetWrapper element, String attributeName ) {
    _element = element;
    _attribute = attributeName;
  }

  public String getPageName() {
    return _element.getPageName();
  }

  public String getHTMLFileForPage() {
    return PermissionUsageMapping.getHTMLFileForPage( getPageName() );
  }

  public String getLinkToPage() {
    return PermissionUsageMapping.getLinkToPage( getPageName() );
  }

  public String getAttribute() { return _attribute; }

  public WidgetWrapper getElement() {
    return _element;
  }

  public int compareTo(Object o) {
    if( !(o instanceof ScreenElementPermissionReference) ) {
      return 0;
    }

    ScreenElementPermissionReference other = (ScreenElementPermissionReference)o;

    // For example, references on pages Alpha and beta put Alpha first, since capitals sort before
    // lowercase letters in compareTo.
    int c = _element.getPageName().compareTo(other._element.getPageName());
    if( c != 0 ) {
      return c;
    }

    c = _element.getName().compareTo(other._element.getName());
    if( c != 0 ) {
      return c;
    }

    return _attribute.compareTo(other._attribute);
  }

  static class ScreenElementPermissionReferenceComparator implements Comparator<ScreenElementPermissionReference> {
    public int compare(ScreenElementPermissionReference o1, ScreenElementPermissionReference o2) {
      // Page and attribute are ignored, so elements with the same name on different pages compare
      // equal here.
      return o1.getElement().getName().compareToIgnoreCase(o2.getElement().getName());
    }
  }
}
