/*
 * Rules for one element position: when two nodes count as equal, a matching hash, and each child's
 * config.
 */
package com.elnovio.tools.upgrade2.merge.format.xml.config;

import com.elnovio.tools.upgrade2.merge.format.xml.XmlPreMergeNode;

public interface XmlNodeConfig {

  boolean isEqualNode(XmlPreMergeNode a, XmlPreMergeNode b);

  int getNodeHashCode(XmlPreMergeNode node);

  XmlNodeConfig getChildConfig(XmlPreMergeNode node);

}
