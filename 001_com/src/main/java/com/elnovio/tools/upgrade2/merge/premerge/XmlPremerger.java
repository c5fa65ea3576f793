/*
 * Performs a three-way XML merge: parses old base, new base and old customized file, replays the
 * customizations onto the new base tree in memory, and writes that tree to the target only when no
 * conflict arises. At each level, children are paired across the three trees by equivalence key,
 * not by position, and the pairing case decides whether to add, remove, comment out or recurse.
 * The new base is mutated as the merge runs, so a conflict found partway leaves it partly changed,
 * but nothing is written.
 */
package com.elnovio.tools.upgrade2.merge.premerge;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.elnovio.tools.upgrade2.merge.format.xml.MemoizingEquivalence;
import com.elnovio.tools.upgrade2.merge.format.xml.NodeEquivalence;
import com.elnovio.tools.upgrade2.merge.format.xml.XmlPreMergeNode;
import com.elnovio.tools.upgrade2.merge.format.xml.config.XmlDocumentConfig;

import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.xml.namespace.QName;

import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

import org.xml.sax.Attributes;

public class XmlPremerger implements Premerger {

  private final XmlDocumentConfig _config;
  /**
   * Shared by all merges of this instance; find and equivalenceWrappers both wrap through it, so
   * keys compare under the same rules.
   */
  private final MemoizingEquivalence<XmlPreMergeNode> _equivalence = new MemoizingEquivalence<>(new NodeEquivalence());

  public XmlPremerger(XmlDocumentConfig config) {
    _config = config;
  }

  @Override
  public boolean merge(TFile oldBase, TFile newBase, TFile oldCust, TFile newCust) throws IOException {
    XmlPreMergeNode oldBaseNode = readFromFile(oldBase);
    XmlPreMergeNode newBaseNode = readFromFile(newBase);
    XmlPreMergeNode oldCustNode = readFromFile(oldCust);
    XmlPreMergeNode result = merge(oldBaseNode, newBaseNode, oldCustNode);
    if (result != null) {
      // Reached only when every level merged cleanly; on conflict newCust is untouched and false
      // asks for a manual merge.
      try (OutputStream out = new BufferedOutputStream(newCust.outputStream(OutputMode.OVERWRITE))) {
        result.writeTo(out, IXMLNodeFormat.DIFF_FRIENDLY);
      }
      return true;
    }
    return false;
  }

  private XmlPreMergeNode merge(XmlPreMergeNode oldBase, XmlPreMergeNode newBase, XmlPreMergeNode oldCust) {
    // Names come from old base and customized copy only, so an attribute new in the new base is
    // kept. Example: old a=1, cust a=2, new a=1 sets a=2; new a=3 is a conflict.
    Set<String> attrNames = new HashSet<>();
    attrNames.addAll(oldBase.getAttributes().keySet());
    attrNames.addAll(oldCust.getAttributes().keySet());

    for (String attrName : attrNames) {
      String oldValue = oldBase.getAttributeValue(attrName);
      String custValue = oldCust.getAttributeValue(attrName);
      String newValue = newBase.getAttributeValue(attrName);
      if (!Objects.equals(oldValue, custValue)) {
        if (!Objects.equals(oldValue, newValue)) {
          //conflict
          return null;
        }
        newBase.setAttributeValue(attrName, custValue);
      }
    }

    // Keys are gathered in old, customized, new order, and the set folds equivalent children into
    // one key, so each group is visited once.
    LinkedHashSet<Equivalence.Wrapper<XmlPreMergeNode>> nodeKeys = new LinkedHashSet<>();
    Iterables.addAll(nodeKeys, equivalenceWrappers(Iterables.concat(oldBase.getChildren(), oldCust.getChildren(), newBase.getChildren())));

    for (Equivalence.Wrapper<XmlPreMergeNode> key : nodeKeys) {
      XmlPreMergeNode oldNode = find(oldBase, key);
      XmlPreMergeNode newNode = find(newBase, key);
      XmlPreMergeNode custNode = find(oldCust, key);
      if (oldNode == null && custNode == null) {
        handleElnovioAdded(newNode);
      } else if (oldNode == null) {
        if (newNode != null) {
          //conflict
          return null;
        }
        newBase.addChild(custNode.clone(true));
      } else if (custNode == null) {
        // The customized copy dropped the node: it is removed from the new base only if unchanged
        // there; deepEquals with a null newNode is false, so removal on both sides is a conflict.
        if (!deepEquals(oldNode, newNode)) {
          //conflict
          return null;
        }
        newNode.getParent().removeChildElement(newNode);
      } else if (newNode == null) {
        // The new base dropped the node; if the customized copy left it unchanged, a commented-out
        // copy is appended, otherwise conflict.
        if (!deepEquals(oldNode, custNode)) {
          return null;
        }
        handleElnovioDeleted(oldNode, newBase);
      } else {
        if (merge(oldNode, newNode, custNode) == null) {
          return null;
        }
      }
    }

    return newBase;
  }

  /**
   * Overridable hook; appends a deep clone of the old node, marked commented, after the new
   * parent's other children.
   */
  protected void handleElnovioDeleted(XmlPreMergeNode node, XmlPreMergeNode newBase) {
    XmlPreMergeNode cloned = node.clone(true);
    cloned.setCommented(true);
    newBase.addChild(cloned);
  }

  protected void handleElnovioAdded(XmlPreMergeNode node) {
    node.setComment("Added by Elnovio");
  }

  /**
   * Matches children by equivalence key rather than position, recursing; two nulls count as equal.
   */
  private boolean deepEquals(XmlPreMergeNode left, XmlPreMergeNode right) {
    if (left == null && right == null) {
      return true;
    } else if (left == null || right == null) {
      return false;
    }

    Set<String> attrNames = new HashSet<>();
    attrNames.addAll(left.getAttributes().keySet());
    attrNames.addAll(right.getAttributes().keySet());

    for (String attrName : attrNames) {
      String oldValue = left.getAttributeValue(attrName);
      String custValue = right.getAttributeValue(attrName);
      if (!Objects.equals(oldValue, custValue)) {
        return false;
      }
    }

    LinkedHashSet<Equivalence.Wrapper<XmlPreMergeNode>> nodeKeys = new LinkedHashSet<>();
    Iterables.addAll(nodeKeys, equivalenceWrappers(Iterables.concat(left.getChildren(), right.getChildren())));

    for (Equivalence.Wrapper<XmlPreMergeNode> key : nodeKeys) {
      XmlPreMergeNode leftChild = find(left, key);
      XmlPreMergeNode rightChild = find(right, key);
      if (!deepEquals(leftChild, rightChild)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Linear scan returning the first equivalent child or null; later equivalent siblings are never
   * matched. The cast holds because createParser builds every node as XmlPreMergeNode.
   */
  private XmlPreMergeNode find(XmlPreMergeNode parent, Equivalence.Wrapper<XmlPreMergeNode> key) {
    for (PLXMLNode plxmlNode : parent.getChildren()) {
      XmlPreMergeNode child = (XmlPreMergeNode) plxmlNode;
      if (key.equals(_equivalence.wrap(child))) {
        return child;
      }
    }
    return null;
  }

  private Iterable<Equivalence.Wrapper<XmlPreMergeNode>> equivalenceWrappers(Iterable<? extends PLXMLNode> nodes) {
    return Iterables.transform(nodes, new Function<PLXMLNode, Equivalence.Wrapper<XmlPreMergeNode>>() {
      @Nullable
      @Override
      public Equivalence.Wrapper<XmlPreMergeNode> apply(@Nullable PLXMLNode input) {
        return _equivalence.wrap((XmlPreMergeNode) input);
      }
    });
  }

  public XmlPreMergeNode readFromFile(TFile file) throws IOException {
    PLXMLParser<XmlPreMergeNode> parser = createParser();
    try (InputStream in = new BufferedInputStream(file.inputStream())) {
      XmlPreMergeNode node = parser.parseInputStream(in, file.name());
      // The root gets the config registered for its tag, or the default when none is.
      node.setConfig(_config.getChildConfig(node));
      return node;
    }
  }

  private static PLXMLParser<XmlPreMergeNode> createParser() {
    return new PLXMLParser<>(new XMLNodeFactory<XmlPreMergeNode>() {
      @Override
      public XmlPreMergeNode createNode(QName qname, XmlPreMergeNode parent, Attributes attributes) {
        return new XmlPreMergeNode(qname);
      }
    });
  }

}
