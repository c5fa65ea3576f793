/*
 * Wraps one DOM element together with its page name and source location, and feeds its attribute
 * values to PermissionExpressionWrapper so permission references are recorded in a
 * PermissionReferenceMap. mapReferences handles the element's own attributes, then recurses into
 * its child elements, giving each child a new wrapper that shares the parent's page and location.
 * getName builds a readable label from the label or id attribute, and equality rests on that name
 * plus the location.
 */
package com.elnovio.tools.dictionary.security.elements;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.tools.dictionary.security.PermissionExpressionWrapper;
import com.elnovio.tools.dictionary.security.PermissionReferenceMap;

import java.util.MissingResourceException;

import org.apache.commons.lang.ObjectUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WidgetWrapper {

  private Node _node;
  private ElementSections.ElementSectionKey _sectionKey;
  private String _pageName;
  private String _fileAndLineNumber;

  private static final String DISPLAYKEY_PREFIX = "displaykey.";

  public WidgetWrapper(Node node, String pageName, String fileAndLineNumber) {
    _node = node;
    _pageName = pageName;
    _fileAndLineNumber = fileAndLineNumber;
  }

  public String getFileAndLineNumber() {
    return _fileAndLineNumber;
  }

  /**
   * Each attribute is passed on with this wrapper and the attribute name as context. Child element
   * nodes are then handled depth-first while text and comment children are skipped, so every
   * nested element is reported with the same file and line.
   */
  public void mapReferences(PermissionReferenceMap elementReferences) {
    //map references in attribute values
    for (int i = 0; i < _node.getAttributes().getLength(); i++) {
      Node attr = _node.getAttributes().item(i);
      //not worrying here about ignoring id, label, etc. attributes here.. they won't show up
      PermissionExpressionWrapper wrapper = new PermissionExpressionWrapper(attr.getNodeValue());
      wrapper.mapElementReferences(elementReferences, this, attr.getNodeName());
    }

    //map references from children
    NodeList children = _node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        WidgetWrapper wrapper = new WidgetWrapper(child, getPageName(), getFileAndLineNumber());
        wrapper.mapReferences(elementReferences);
      }
    }
  }

  /**
   * Two wrappers match when their location and computed name match, so the same widget seen twice
   * at one place counts once in hashed collections; hashCode uses the same two values.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof WidgetWrapper)) return false;
    WidgetWrapper other = (WidgetWrapper) obj;
    return ObjectUtils.equals(_fileAndLineNumber, other._fileAndLineNumber) && ObjectUtils.equals(getName(), other.getName());
  }

  public int hashCode() {
    return 31 * ObjectUtils.hashCode(_fileAndLineNumber) + ObjectUtils.hashCode(getName());
  }

  /**
   * Prefers the label attribute, resolving a displaykey. prefix through the default locale, then
   * falls back to id; e.g. label="displaykey.Web.Save" on a Button with no entry for Web.Save and
   * id="SaveBtn" gives "SaveBtn (Button)".
   */
  public String getName() {
    String label = null;
    Node labelAttr = _node.getAttributes().getNamedItem("label");
    if (labelAttr != null) {
      String labelExp = labelAttr.getNodeValue();
      if (labelExp.startsWith(DISPLAYKEY_PREFIX)) {
        //label is a localized key.. try to find the value
        try {
          label = PLDependencies.getLocales().getPropertyInDefaultLocale(labelExp.substring(DISPLAYKEY_PREFIX.length()));
        } catch (MissingResourceException e) {
          //no localized value
          label = null;
        }
      } else {
        label = labelExp;
      }

    }
    if (label == null) {
      Node id = _node.getAttributes().getNamedItem("id");
      if (id != null) {
        label = id.getNodeValue();
      }
    }
    //no label or id found: fall back to the node name alone
    return (label != null) ? (label + " (" + _node.getNodeName() + ")") : _node.getNodeName();
  }

  public String getPageName() {
    return _pageName;
  }

  public ElementSections.ElementSectionKey getSectionKey() {
    return _sectionKey;
  }

}
