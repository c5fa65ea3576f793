/*
 * Reorders the elements of related XML files so they line up for a textual three-way merge. Each
 * document is matched against the documents before it, and the first is copied unchanged. In each
 * later one, children with an equivalent in an earlier document are sorted into that document's
 * order. Unmatched children are inserted after the last matched sibling of the same config.
 * Matching recurses, pairing each child with its equivalents in the earlier documents.
 */
package com.elnovio.tools.upgrade2.merge.format.xml;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.elnovio.tools.upgrade2.merge.PreMergeFormatter;
import com.elnovio.tools.upgrade2.merge.format.xml.config.XmlDocumentConfig;
import com.elnovio.tools.upgrade2.merge.format.xml.config.XmlNodeConfig;

import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.sf.cotta.TFile;

public class XmlPreMergeFormatter implements PreMergeFormatter {

  private final Equivalence<XmlPreMergeNode> _nodeEquivalence = new NodeEquivalence();
  private final XmlDocumentConfig _documentConfig;

  public XmlPreMergeFormatter(XmlDocumentConfig documentConfig) {
    _documentConfig = documentConfig;
  }

  @Override
  public void format(TFile oldBase, TFile newBase, TFile oldCust) throws IOException {
    // Order matters: the new base is formatted first and is the master for the old custom file,
    // and both are masters for the old base. Missing or empty files are dropped, so with two files
    // the second follows the first.
    Iterable<TFile> files = Iterables.filter(Arrays.asList(newBase, oldCust, oldBase), new Predicate<TFile>() {
      @Override
      public boolean apply(TFile file) {
        return file != null && file.exists() && file.length() > 0;
      }
    });
    List<FormattingNode> nodes = new ArrayList<FormattingNode>();
    for (TFile file : files) {
      nodes.add(FormattingNode.readFromFile(file));
    }
    // Every surviving file is rewritten, including the first, whose output is a deep copy of its
    // input.
    format(nodes);
    for (FormattingNode node : nodes) {
      node.writeOutputToFile();
    }
  }

  public void format(List<FormattingNode> documents) {
    List<XmlPreMergeNode> inputs = Lists.newArrayList(Iterables.transform(documents, new Function<FormattingNode, XmlPreMergeNode>() {
      @Override
      public XmlPreMergeNode apply(FormattingNode node) {
        XmlPreMergeNode input = node.getInput();
        // Root configs come from the document config, and descendants resolve theirs lazily from
        // their parent. This mutates the input trees.
        input.setConfig(_documentConfig.getChildConfig(input));
        return input;
      }
    }));


    for (int i = 0; i < inputs.size(); i++) {
      // subList is a view of the earlier inputs, not their outputs, so masters are always the
      // unreordered trees.
      List<XmlPreMergeNode> masters = inputs.subList(0, i);
      XmlPreMergeNode input = inputs.get(i);
      XmlPreMergeNode output = formatNode(masters, input);
      documents.get(i).setOutput(output);
    }
  }

  private XmlPreMergeNode formatNode(Collection<XmlPreMergeNode> masters, XmlPreMergeNode input) {
    // create XmlPreMergeNode that will be written to disk
    XmlPreMergeNode outputNode = input.clone(masters.isEmpty());

    if (masters.isEmpty()) {
      return outputNode;
    }

    // A fresh cache per call, shared by the master indexes, the partition and the sort, so each
    // ordered pair of nodes goes through the delegate once here.
    final MemoizingEquivalence<XmlPreMergeNode> equivalence = new MemoizingEquivalence<XmlPreMergeNode>(_nodeEquivalence);

    // for each master, create a child node -> idx map
    final List<ChildNodesInfo> masterInfos =
        Lists.newArrayList(Iterables.transform(masters, new Function<XmlPreMergeNode, ChildNodesInfo>() {
          @Override
          public ChildNodesInfo apply(XmlPreMergeNode nodeInfo) {
            return createChildNodesInfo(nodeInfo, equivalence);
          }
        }));
    final List<XmlPreMergeNode> oldChildNodes = new ArrayList<XmlPreMergeNode>();
    final List<XmlPreMergeNode> newChildNodes = new ArrayList<XmlPreMergeNode>();

    // visit all input node children, categorizing them to 
    // old (found in any master) or new
    input.eachChild(new XMLNodeVisitor<PLXMLNode>() {
      @Override
      public void visit(PLXMLNode node) {
        XmlPreMergeNode child = (XmlPreMergeNode) node;
        final Equivalence.Wrapper<XmlPreMergeNode> wrap = equivalence.wrap(child);
        boolean existsInMaster = Iterables.any(masterInfos, new Predicate<ChildNodesInfo>() {
          @Override
          public boolean apply(ChildNodesInfo info) {
            return info.getInfo(wrap) != null;
          }
        });
        // A child counts as old when any master has an equivalent child, even if other masters
        // lack it.
        if (existsInMaster) {
          oldChildNodes.add(child);
        } else {
          newChildNodes.add(child);
        }
      }
    });

    // sort old child nodes in the order they have in the masters
    Collections.sort(oldChildNodes, new NodesComparator(equivalence, masterInfos));

    // combine/insert all child nodes to the right place in the node list
    List<XmlPreMergeNode> allChildren = mergeChildren(oldChildNodes, newChildNodes);

    // traverse, format children
    for (XmlPreMergeNode child : allChildren) {
      List<XmlPreMergeNode> newMasters = new ArrayList<XmlPreMergeNode>();
      for (ChildNodesInfo info : masterInfos) {
        // The child's masters are its equivalents among the current masters' children; a child
        // with none, such as a new one, is copied whole by the recursive call.
        XmlPreMergeNode newMaster = info.getInfo(equivalence.wrap(child));
        if (newMaster != null) {
          newMasters.add(newMaster);
        }
      }
      outputNode.addChild(formatNode(newMasters, child));
    }

    return outputNode;
  }

  /**
   * Merges old and new child nodes.
   *
   * @param oldChildNodes list of child nodes sorted as master
   * @param newChildNodes list of new child nodes not contained in master nodes
   * @return a list containing old and new child nodes, new ones placed after the last
   *         old child node with the same config
   */
  private List<XmlPreMergeNode> mergeChildren(List<XmlPreMergeNode> oldChildNodes, List<XmlPreMergeNode> newChildNodes) {
    LinkedListMultimap<XmlNodeConfig, XmlPreMergeNode> multimap = LinkedListMultimap.create();
    for (XmlPreMergeNode node : newChildNodes) {
      multimap.put(node.getConfig(), node);
    }

    BiMap<XmlNodeConfig, XmlPreMergeNode> byNodeInfo = HashBiMap.create();
    for (XmlPreMergeNode node : oldChildNodes) {
      // Later nodes with the same config replace earlier ones, so each config maps to its last old
      // node. Example: old [a1(A), b1(B), a2(A)] and new [n(A), m(C)] give a1, b1, a2, n, then m.
      byNodeInfo.put(node.getConfig(), node);
    }
    BiMap<XmlPreMergeNode, XmlNodeConfig> configByLastNode = byNodeInfo.inverse();

    List<XmlPreMergeNode> result = new ArrayList<XmlPreMergeNode>();
    for (XmlPreMergeNode node : oldChildNodes) {
      result.add(node);
      XmlNodeConfig config = configByLastNode.get(node);
      if (config != null) {
        // removeAll empties that config's entries, so each new node is inserted once, in its
        // original order.
        Collection<XmlPreMergeNode> nodesToInsert = multimap.removeAll(config);
        result.addAll(nodesToInsert);
      }
    }
    // anything remaining is appended at the end
    result.addAll(multimap.values());

    return result;
  }

  private ChildNodesInfo createChildNodesInfo(XmlPreMergeNode node, final Equivalence<XmlPreMergeNode> equivalence) {
    final ChildNodesInfo info = new ChildNodesInfo();
    node.eachChild(new XMLNodeVisitor<PLXMLNode>() {
      @Override
      public void visit(PLXMLNode child) {
        info.addNode(equivalence.wrap((XmlPreMergeNode) child));
      }
    });
    return info;
  }
}
