/*
 * Bundles one application permission key with its handler and with the page-attribute and
 * screen-element references found for it, and renders it as HTML. writePermissionKey writes a full
 * detail page: a title with the object-based text and description, then the handler's related
 * system permissions, then the page and element reference sections, each only when non-empty.
 * printSummaryInfo writes a single table row for a listing. compareTo orders keys by object type
 * and then by permission name, so sorted infos are grouped per type.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermissionHandler;
import com.elnovio.pl.system.security.PermissionKeys;
import typekey.SystemPermissionType;
import com.elnovio.tools.dictionary.common.writer.AbstractColumnWriter;
import com.elnovio.tools.dictionary.common.writer.AbstractElementWriter;

import java.io.PrintWriter;

public class PermissionKeyInfo implements Comparable {
  private PermissionKeys.PermissionKey _key;
  private PermissionHandler _handler;
  private PageAttributePermissionReference[] _pageAttributeReferences;
  private ScreenElementPermissionReference[] _screenElementReferences;

  public PermissionKeyInfo(PermissionKeys.PermissionKey key, PermissionHandler handler,
                           PageAttributePermissionReference[] pageAttributeReferences,
                           ScreenElementPermissionReference[] screenElementReferences) {
    _key = key;
    _handler = handler;
    // writePermissionKey reads both reference arrays by length, so they must be non-null; an empty
    // array just leaves out that section.
    _pageAttributeReferences = pageAttributeReferences;
    _screenElementReferences = screenElementReferences;
  }

  public boolean relatesToSystemPermission(SystemPermissionType permission) {
    // Linear scan of the handler's related permissions using equals; returns false when the
    // handler lists none.
    SystemPermissionType[] related = _handler.getRelatedPermissions();
    for (int i = 0; i < related.length; i++) {
      if (related[i].equals(permission)) {
        return true;
      }
    }
    return false;
  }

  public String getLinkToKey() {
    return PermissionUsageMapping.getLinkToPermissionKey(_key);
  }

  public PermissionKeys.PermissionKey getKey() {
    return _key;
  }

  public PermissionHandler getHandler() {
    return _handler;
  }

  public PageAttributePermissionReference[] getPageReferences() {
    return _pageAttributeReferences;
  }

  public ScreenElementPermissionReference[] getScreenElementReferences() {
    return _screenElementReferences;
  }

  public void writePermissionKey(PrintWriter pw) {
    AbstractElementWriter.writeHeader(_key.toString(), pw, "securitydictionary.css");
    AbstractElementWriter.writeTitleBox(_key.toString(),
      _handler.isObjectBased() ? PLDisplayKeys.Java_Dictionary_Security_Permission_ObjectBased_True.localize() :
                                 PLDisplayKeys.Java_Dictionary_Security_Permission_ObjectBased_False.localize(),
                        _handler.getDescription(),
                        pw);
    AbstractElementWriter.writeSubsectionBox(PLDisplayKeys.Java_Dictionary_Security_Permission_RelatedPermission.localize(), pw);

    // The related-permission subsection heading is written even when the handler lists none, which
    // leaves an empty section.
    SystemPermissionType[] relatedPermissions = _handler.getRelatedPermissions();
    for (int i = 0; i < relatedPermissions.length; i++) {
      AbstractColumnWriter.writeBasicColumn(pw, relatedPermissions[i].getCode(),
                                            PermissionUsageMapping.getLinkToSystemPermission(relatedPermissions[i]),
                                            "", new String[]{}, false, false, relatedPermissions[i].getDescription(), null);
    }
    if (_pageAttributeReferences.length > 0) {
      AbstractElementWriter.writeSubsectionBox(PLDisplayKeys.Java_Dictionary_Security_Permission_PageReferences.localize(), pw);
      for (int i = 0; i < _pageAttributeReferences.length; i++) {
        // Each row shows the page name, a link into pages/, and the attribute name inserted into a
        // localized label.
        AbstractColumnWriter.writeBasicColumn(pw, _pageAttributeReferences[i].getPageName(), _pageAttributeReferences[i].getHTMLFileForPage(),
          PLDisplayKeys.Java_Dictionary_Security_Permission_Page_Attribute.localize(new Object[]{_pageAttributeReferences[i].getAttributeName()}), new String[]{}, false, false, "", null);
      }
    }
    if (_screenElementReferences.length > 0) {
      AbstractElementWriter.writeSubsectionBox(PLDisplayKeys.Java_Dictionary_Security_Permission_ElementReferences.localize(), pw);
      for (int i = 0; i < _screenElementReferences.length; i++) {
        AbstractColumnWriter.writeBasicColumn(pw, _screenElementReferences[i].getElement().getName(),
                                              _screenElementReferences[i].getElement().getName(),
                                              PLDisplayKeys.Java_Dictionary_Security_Permission_Element_Attribute.localize(new Object[]{_screenElementReferences[i].getAttribute()}),
                                              new String[]{}, false, false,
                                              _screenElementReferences[i].getLinkToPage() + " (" +
                                                _screenElementReferences[i].getElement().getFileAndLineNumber() + ")", null);
      }
    }
    pw.println("</body></html>");
  }

  public void printSummaryInfo(PrintWriter pw) {
    // The href is resolved from a directory beside keys/.
    String linkString = "<a href=\"../keys/" + PermissionUsageMapping.getHTMLFileForPermissionKey(_key) + "\" target=\"detailFrame\">" + _key.getPermission() + "</a>";
    // Emits only a tr element, so the caller must open and close the surrounding table;
    // isObjectBased prints as true or false.
    pw.println("<tr><td>" + linkString + "</td><td>" + _handler.isObjectBased() + "</td><td>" + _handler.getDescription() + "</td></tr>");
  }

  public int compareTo(Object o) {
    // Any other argument type fails with ClassCastException.
    PermissionKeyInfo info = (PermissionKeyInfo) o;
    // When the object types differ, IntrinsicTypeComparator decides alone; permission names only
    // break ties within a type, using the permission's own compareTo.
    if (!(((Object) info._key.getObjectType()).equals(_key.getObjectType()))) {
      return (new PermissionUsageMapping.IntrinsicTypeComparator()).compare(_key.getObjectType(), info._key.getObjectType());
    }
    return _key.getPermission().compareTo(info._key.getPermission());
  }
}
