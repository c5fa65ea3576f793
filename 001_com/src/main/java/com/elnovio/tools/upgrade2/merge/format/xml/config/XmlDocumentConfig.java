/*
 * Top-level rules that map root element tag names to their element configs, falling back to the
 * shared default config for any root tag not registered.
 */
package com.elnovio.tools.upgrade2.merge.format.xml.config;

import com.google.common.base.Objects;
import com.elnovio.tools.upgrade2.merge.format.xml.XmlPreMergeNode;

import java.util.HashMap;
import java.util.Map;

public class XmlDocumentConfig implements XmlNodeConfig {

  private final Map<String, XmlElementConfig> _rootElements = new HashMap<String, XmlElementConfig>();

  private XmlDocumentConfig() {
  }

  public XmlDocumentConfig withRootElement(XmlElementConfig element) {
    // Mutates the passed config so any two roots with this tag match, as an XML file has one root;
    // a second config for the same tag replaces the first.
    element = element.onlyOne();
    _rootElements.put(element.getTagName(), element);
    return this;
  }

  @Override
  public boolean isEqualNode(XmlPreMergeNode a, XmlPreMergeNode b) {
    return true;
  }

  @Override
  public int getNodeHashCode(XmlPreMergeNode node) {
    return 0;
  }

  @Override
  public XmlNodeConfig getChildConfig(XmlPreMergeNode node) {
    XmlNodeConfig cfg = _rootElements.get(node.getElementName());
    return Objects.firstNonNull(cfg, DefaultXmlNodeConfig.INSTANCE);
  }

  public static XmlDocumentConfig create() {
    return new XmlDocumentConfig();
  }
}
