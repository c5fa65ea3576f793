/*
 * Builds a tree of per-tag merge rules: each element config holds the equivalence that decides
 * when two sibling nodes match, plus configs for child tags looked up by element name. Builder
 * methods mutate and return the same instance, and each equivalence setter replaces the previous
 * one, so the last call wins.
 */
package com.elnovio.tools.upgrade2.merge.format.xml.config;

import com.google.common.base.Equivalence;
import com.google.common.base.Objects;
import com.elnovio.tools.upgrade2.merge.format.xml.XmlPreMergeNode;

import java.util.HashMap;
import java.util.Map;

public class XmlElementConfig implements XmlNodeConfig {

  private final String _tagName;
  /**
   * Default matching defers to the node's own isEqualNode and getHashCode.
   */
  private Equivalence<XmlPreMergeNode> _equivalence = new DefaultEquivalence();
  private final Map<String, XmlElementConfig> _childElements = new HashMap<>();
  private String _idAttribute;

  private XmlElementConfig(String tagName) {
    _tagName = tagName;
  }

  String getTagName() {
    return _tagName;
  }

  @Override
  public boolean isEqualNode(XmlPreMergeNode a, XmlPreMergeNode b) {
    return _equivalence.equivalent(a, b);
  }

  @Override
  public int getNodeHashCode(XmlPreMergeNode node) {
    return _equivalence.hash(node);
  }

  @Override
  public XmlNodeConfig getChildConfig(XmlPreMergeNode node) {
    // Child tags with no registered config fall back to the shared default.
    XmlNodeConfig cfg = _childElements.get(node.getElementName());
    return Objects.firstNonNull(cfg, DefaultXmlNodeConfig.INSTANCE);
  }

  public static XmlElementConfig create(String name) {
    return new XmlElementConfig(name);
  }

  public static XmlElementConfig create(String name, String idAttribute) {
    return create(name).withIdAttribute(idAttribute);
  }

  /**
   * Keeps the attribute name readable through getIdAttribute while switching matching to that
   * attribute's value; a later onlyOne or withEquivalence replaces the matching but leaves the
   * stored name.
   */
  public XmlElementConfig withIdAttribute(String attributeName) {
    _idAttribute = attributeName;
    return withEquivalence(new ByAttributeEquivalence(attributeName));
  }

  /**
   * Every node with this tag then counts as equivalent to every other, all hashing to 0.
   */
  public XmlElementConfig onlyOne() {
    return withEquivalence(new AlwaysTrueEquivalence());
  }

  public XmlElementConfig withEquivalence(Equivalence<XmlPreMergeNode> equivalence) {
    _equivalence = equivalence;
    return this;
  }

  public XmlElementConfig withChild(XmlElementConfig config) {
    // Keyed by tag name, so a second child config for the same tag replaces the first.
    _childElements.put(config.getTagName(), config);
    return this;
  }

  public XmlElementConfig withChild(String name, String idAttribute) {
    return withChild(create(name, idAttribute));
  }

  public String getIdAttribute() {
    return _idAttribute;
  }

  private static class DefaultEquivalence extends Equivalence<XmlPreMergeNode> {

    @Override
    protected boolean doEquivalent(XmlPreMergeNode a, XmlPreMergeNode b) {
      return a.isEqualNode(b);
    }

    @Override
    protected int doHash(XmlPreMergeNode element) {
      return element.getHashCode();
    }
  }

  private static class ByAttributeEquivalence extends Equivalence<XmlPreMergeNode> {

    private final String _attributeName;

    private ByAttributeEquivalence(String attributeName) {
      _attributeName = attributeName;
    }

    @Override
    protected boolean doEquivalent(XmlPreMergeNode a, XmlPreMergeNode b) {
      String attrA = a.getAttributeValue(_attributeName);
      String attrB = b.getAttributeValue(_attributeName);
      // A missing attribute never matches, so two distinct nodes lacking it are not equivalent,
      // though Guava's equivalent still accepts the same reference before calling this; a missing
      // value hashes to 0.
      return attrA != null && attrA.equals(attrB);
    }

    @Override
    protected int doHash(XmlPreMergeNode element) {
      return java.util.Objects.hashCode(element.getAttributeValue(_attributeName));
    }
  }

  private static class AlwaysTrueEquivalence extends Equivalence<XmlPreMergeNode> {

    @Override
    protected boolean doEquivalent(XmlPreMergeNode a, XmlPreMergeNode b) {
      return true;
    }

    @Override
    protected int doHash(XmlPreMergeNode element) {
      return 0;
    }
  }
}
