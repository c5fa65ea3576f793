/*
 * Shared fallback config that compares and hashes nodes with their own isEqualNode and
 * getHashCode, and hands itself to every child, so nothing below it gets custom rules.
 */
package com.elnovio.tools.upgrade2.merge.format.xml.config;

import com.elnovio.tools.upgrade2.merge.format.xml.XmlPreMergeNode;

public class DefaultXmlNodeConfig implements XmlNodeConfig {

  public static final XmlNodeConfig INSTANCE = new DefaultXmlNodeConfig();

  @Override
  public boolean isEqualNode(XmlPreMergeNode a, XmlPreMergeNode b) {
    return a.isEqualNode(b);
  }

  @Override
  public int getNodeHashCode(XmlPreMergeNode node) {
    return node.getHashCode();
  }

  @Override
  public XmlNodeConfig getChildConfig(XmlPreMergeNode node) {
    return INSTANCE;
  }
}
