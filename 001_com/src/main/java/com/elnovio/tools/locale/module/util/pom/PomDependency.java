/*
 * Holds a Maven dependency's groupId, artifactId and version, built either from values or from a
 * dependency XML node, and converts back to such a node. PomModule uses the XML constructor to
 * read existing entries and equalsByGroupIdArtifactId to find one, ignoring version.
 */
package com.elnovio.tools.locale.module.util.pom;

import gw.xml.simple.SimpleXmlNode;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PomDependency {
  private String _groupId;
  private String _artifactId;
  private String _version;

  public PomDependency(String groupId, String artifactId, String version) {
    _groupId = groupId;
    _artifactId = artifactId;
    _version = version;
  }

  /**
   * Only children named groupId, artifactId and version are read; others are skipped, a missing
   * one leaves its field null, and a repeated one keeps the last text.
   */
  public PomDependency(SimpleXmlNode dependencyNode) {
    List<SimpleXmlNode> dependencyList = dependencyNode.getChildren();
    Iterator<SimpleXmlNode> liNode = dependencyList.iterator();
    SimpleXmlNode node;
    while (liNode.hasNext()){
      node = liNode.next();
      if (StringUtils.equals(node.getName(), "groupId")){
        _groupId = node.getText();
      } else if (StringUtils.equals(node.getName(), "artifactId")){
        _artifactId = node.getText();
      } else if (StringUtils.equals(node.getName(), "version")){
        _version = node.getText();
      }
    }
  }

  public String getGroupId() {
    return _groupId;
  }

  public void setGroupId(String groupId) {
    this._groupId = groupId;
  }

  public String getArtifactId() {
    return _artifactId;
  }

  public void setArtifactId(String artifactId) {
    this._artifactId = artifactId;
  }

  public String getVersion() {
    return _version;
  }

  public void setVersion(String version) {
    this._version = version;
  }

  public SimpleXmlNode toSimpleXmlNode() {
    SimpleXmlNode node = new SimpleXmlNode("dependency");
    List<SimpleXmlNode> children = node.getChildren();
    SimpleXmlNode groupId = new SimpleXmlNode("groupId");
    SimpleXmlNode artifactId = new SimpleXmlNode("artifactId");
    SimpleXmlNode version = new SimpleXmlNode("version");

    groupId.setText(_groupId);
    artifactId.setText(_artifactId);
    version.setText(_version);

    // Null fields get no child element, so a dependency with only groupId and artifactId writes no
    // version tag; children keep the order groupId, artifactId, version.
    if (_groupId != null) {
      children.add(groupId);
    }

    if (_artifactId != null) {
      children.add(artifactId);
    }

    if (_version != null) {
      children.add(version);
    }

    return node;
  }

  public boolean equalsByGroupIdArtifactId(PomDependency dependencyToCompare){
    boolean result = false;

    // False whenever this side lacks groupId or artifactId, even if the other side lacks them too;
    // the argument must not be null once both are set, since its getters are then called.
    if (_groupId != null && _artifactId != null &&
            _groupId.equals(dependencyToCompare.getGroupId()) &&
            _artifactId.equals(dependencyToCompare.getArtifactId())){
      result = true;
    }

    return result;
  }

}
