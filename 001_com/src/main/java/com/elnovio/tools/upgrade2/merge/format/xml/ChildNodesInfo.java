/*
 * Indexes the children of one master node by equivalence wrapper, remembering each child and the
 * order it was added in. NodesComparator and XmlPreMergeFormatter use it to look up a matching
 * child and its position.
 */
package com.elnovio.tools.upgrade2.merge.format.xml;

import com.google.common.base.Equivalence;

import gw.util.Pair;

import java.util.HashMap;
import java.util.Map;

class ChildNodesInfo {
  private final Map<Equivalence.Wrapper<XmlPreMergeNode>, Pair<XmlPreMergeNode, Integer>> _nodeIdxByNode =
      new HashMap<Equivalence.Wrapper<XmlPreMergeNode>, Pair<XmlPreMergeNode, Integer>>(); 

  public void addNode(Equivalence.Wrapper<XmlPreMergeNode> nodeInfoWrapper) {
    XmlPreMergeNode info = nodeInfoWrapper.get();
    if (info == null) {
      throw new NullPointerException();
    }
    // The index is the map size before insertion, so children A and B get 0 and 1. A later node
    // equivalent to A replaces A's entry with index 2, while the size stays 2.
    int idx = _nodeIdxByNode.size();
    _nodeIdxByNode.put(nodeInfoWrapper, Pair.make(info, idx));
  }

  public XmlPreMergeNode getInfo(Equivalence.Wrapper<XmlPreMergeNode> nodeInfoWrapper) {
    Pair<XmlPreMergeNode, Integer> v = _nodeIdxByNode.get(nodeInfoWrapper);
    return v != null ? v.getFirst() : null;
  }

  public Integer getIdxByNode(Equivalence.Wrapper<XmlPreMergeNode> nodeInfoWrapper) {
    Pair<XmlPreMergeNode, Integer> v = _nodeIdxByNode.get(nodeInfoWrapper);
    return v != null ? v.getSecond() : null;
  }
}
