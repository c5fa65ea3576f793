/*
 * Orders nodes by their positions in a list of master child indexes. The masters are consulted in
 * list order, and the first one that separates two nodes decides.
 */
package com.elnovio.tools.upgrade2.merge.format.xml;

import com.google.common.base.Equivalence;
import com.google.common.base.Objects;

import java.util.Comparator;
import java.util.List;

class NodesComparator implements Comparator<XmlPreMergeNode> {

  private final Equivalence<XmlPreMergeNode> _equivalence;
  private final List<ChildNodesInfo> _masters;

  public NodesComparator(Equivalence<XmlPreMergeNode> equivalence, List<ChildNodesInfo> masters) {
    _equivalence = equivalence;
    _masters = masters;
  }

  @Override
  public int compare(XmlPreMergeNode o1, XmlPreMergeNode o2) {
    Equivalence.Wrapper<XmlPreMergeNode> w1 = _equivalence.wrap(o1);
    Equivalence.Wrapper<XmlPreMergeNode> w2 = _equivalence.wrap(o2);
    for (ChildNodesInfo master : _masters) {
      Integer i1 = master.getIdxByNode(w1);
      Integer i2 = master.getIdxByNode(w2);
      int c = compare(i1, i2);
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  /**
   * A node missing from a master counts as Integer.MAX_VALUE, so present nodes sort first; two
   * missing nodes tie and the next master decides.
   */
  private int compare(Integer i1, Integer i2) {
    return Integer.compare(Objects.firstNonNull(i1, Integer.MAX_VALUE), Objects.firstNonNull(i2, Integer.MAX_VALUE));
  }
}
