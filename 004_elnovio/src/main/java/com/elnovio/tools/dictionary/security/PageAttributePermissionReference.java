/*
 * Records that one attribute of a page, such as canEdit, refers to a permission, identified by the
 * page id and the attribute name. Equality and hashing use both values, so the same page and
 * attribute collapse to one entry in hashed collections, while the nested comparator orders by
 * page name alone.
 */
package com.elnovio.tools.dictionary.security;

import java.util.Comparator;

import org.w3c.dom.Node;

public class PageAttributePermissionReference implements PagePermissionReference {
  private String _pageName;
  private String _attributeName;

  public PageAttributePermissionReference(Node node, String attributeName) {
    Node id = node.getAttributes().getNamedItem("id");
    // A page element without an id attribute yields an empty page name rather than null.
    _pageName = id == null ? "" : id.getNodeValue();
    _attributeName = attributeName;
  }

  public String getPageName() {
    return _pageName;
  }

  public String getHTMLFileForPage() {
    // The href is relative to a directory beside pages/ and opens the page's generated file in the
    // detailFrame frame.
    return "<a href=\"../pages/"+PermissionUsageMapping.getHTMLFileForPage(getPageName())+"\" target=\"detailFrame\">"+getPageName()+"</a>";
  }

  public String getAttributeName() {
    return _attributeName;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PageAttributePermissionReference that = (PageAttributePermissionReference) o;

    if (_attributeName != null ? !_attributeName.equals(that._attributeName) : that._attributeName != null) return false;
    if (getPageName() != null ? !getPageName().equals(that.getPageName()) : that.getPageName() != null) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = (getPageName() != null ? getPageName().hashCode() : 0);
    // Example: a page-name hash of 7 and an attribute hash of 3 give 29*7+3 = 206.
    result = 29 * result + (_attributeName != null ? _attributeName.hashCode() : 0);
    return result;
  }

  static class PageAttributePermissionReferenceComparator implements Comparator<PageAttributePermissionReference> {
    public int compare(PageAttributePermissionReference o1, PageAttributePermissionReference o2) {
      return o1.getPageName().compareToIgnoreCase(o2.getPageName());
    }
  }


}
