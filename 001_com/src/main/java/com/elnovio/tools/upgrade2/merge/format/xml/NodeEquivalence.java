/*
 * Decides whether two XmlPreMergeNode values match for merging, deferring to their shared config
 * when both have the same config instance and always hashing through the node's own config.
 */
package com.elnovio.tools.upgrade2.merge.format.xml;

import com.google.common.base.Equivalence;
import com.elnovio.tools.upgrade2.merge.format.xml.config.XmlNodeConfig;

public class NodeEquivalence extends Equivalence<XmlPreMergeNode> {
  @Override
  protected boolean doEquivalent(XmlPreMergeNode a, XmlPreMergeNode b) {
    XmlNodeConfig aNodeConfig = a.getConfig();
    XmlNodeConfig bNodeConfig = b.getConfig();

    // nodes with different configs fall back to the plain node comparison
    if (aNodeConfig == bNodeConfig) {
      return aNodeConfig.isEqualNode(a, b);
    } else {
      return a.isEqualNode(b);
    }
  }

  @Override
  protected int doHash(XmlPreMergeNode node) {
    return node.getConfig().getNodeHashCode(node);
  }
}
