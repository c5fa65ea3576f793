/*
 * Holds one page element and extracts the permissions it uses. mapPageReferences parses every
 * attribute of the element as a permission expression into the shared page reference map.
 * mapElementReferences hands each direct child element to a WidgetWrapper for the element map.
 * writePageInfo renders the page's visit and edit expressions as HTML, but only what
 * mapPageReferences stored, so mapPageReferences must run first or both expressions print as None.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.tools.dictionary.common.writer.AbstractColumnWriter;
import com.elnovio.tools.dictionary.common.writer.AbstractElementWriter;
import com.elnovio.tools.dictionary.security.elements.WidgetWrapper;

import gw.lang.parser.exceptions.ParseException;

import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PagePermissionUsage {
  private Node _node;
  private PermissionExpressionWrapper _canVisit;
  private PermissionExpressionWrapper _canEdit;
  /**
   * PageInfoMap fills this with the file name only.
   */
  private String _fileAndLineNumber;

  public PagePermissionUsage(Node node, String fileAndLineNumber) {
    _node = node;
    _fileAndLineNumber = fileAndLineNumber;
  }

  public String getPageName() {
    Node id = _node.getAttributes().getNamedItem("id");
    return id == null ? "" : id.getNodeValue();
  }

  public void mapPageReferences(PermissionReferenceMap pageReferences) throws ParseException {
    Node canEdit = _node.getAttributes().getNamedItem("canEdit");
    // canEdit and canVisit are kept in fields for writePageInfo, and the loop below skips them so
    // they are not mapped twice.
    if (canEdit != null) {
      _canEdit = new PermissionExpressionWrapper(canEdit.getNodeValue());
      _canEdit.mapPageReferences(pageReferences, _node, "canEdit");
    }
    Node canVisit = _node.getAttributes().getNamedItem("canVisit");
    if (canVisit != null) {
      _canVisit = new PermissionExpressionWrapper(canVisit.getNodeValue());
      _canVisit.mapPageReferences(pageReferences, _node, "canVisit");
    }
    for (int i = 0; i < _node.getAttributes().getLength(); i++) {
      Node attr = _node.getAttributes().item(i);
      if (attr.getNodeName().equals("canEdit") || attr.getNodeName().equals("canVisit")) {
        continue;
      }
      // Every other attribute, id included, is scanned as well but not kept; it adds references
      // only if its value contains a permission pattern.
      PermissionExpressionWrapper wrapper = new PermissionExpressionWrapper(attr.getNodeValue());
      wrapper.mapPageReferences(pageReferences, _node, attr.getNodeName());
    }
  }

  public void mapElementReferences(PermissionReferenceMap elementReferences) {
    NodeList children = _node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        // Each child gets the page name and file, so its references can point back to this page.
        WidgetWrapper wrapper = new WidgetWrapper(child, getPageName(), getFileAndLineNumber());
        wrapper.mapReferences(elementReferences);
      }
    }
  }

  private String getFileAndLineNumber() {
    return _fileAndLineNumber;
  }

  public void writePageInfo(PrintWriter pw) {
    AbstractElementWriter.writeHeader(getPageName(), pw, "securitydictionary.css");
    AbstractElementWriter.writeTitleBox(getPageName(), "", pw);

    AbstractColumnWriter.writeBasicColumn(pw, "canVisit", "Visit Permission Expression:", "", new String[]{}, false, false,
            _canVisit == null ? "<i>None</i>" : _canVisit.toHTMLString(), null);
    AbstractColumnWriter.writeBasicColumn(pw, "canEdit", "Edit Permission Expression:", "", new String[]{}, false, false,
            _canEdit == null ? "<i>None</i>" : _canEdit.toHTMLString(), null);

    pw.println("</body></html>");
  }
}
