/*
 * Loads a pom.xml into a SimpleXmlNode tree, records the project's own coordinates and keeps
 * direct references to its dependencies and modules elements. The add, remove and refresh methods
 * edit those child lists in place, so the changes land in the same tree that write serializes as
 * UTF-8. Dependencies are matched by groupId and artifactId through PomDependency, modules by
 * their text.
 */
package com.elnovio.tools.locale.module.util.pom;

import gw.xml.simple.SimpleXmlNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PomModule {
  private SimpleXmlNode _node;
  private SimpleXmlNode _dependencies;
  private SimpleXmlNode _modules;

  private String _groupId;
  private String _artifactId;
  private String _version;
  private String _packaging;

  public PomModule(File pomFile){
    _node = SimpleXmlNode.parse(pomFile);
    init();
  }

  public PomModule(InputStream is){
    _node = SimpleXmlNode.parse(is);
    init();
  }

  private void init(){
    // Any root other than project is rejected before any field is set, so construction fails
    // rather than yielding a half-read object.
    if (!_node.getName().equals("project")){
      throw new IllegalArgumentException("This is not a pom.xml file");
    }

    // Renames the parsed xsi and schemaLocation attributes to xmlns:xsi and xsi:schemaLocation,
    // the names write then emits.
    Map<String, String> attr = _node.getAttributes();
    attr.put("xmlns:xsi", attr.get("xsi"));
    attr.remove("xsi");
    attr.put("xsi:schemaLocation", attr.get("schemaLocation"));
    attr.remove("schemaLocation");

    List<SimpleXmlNode> children = _node.getChildren();
    // Only direct children of project are inspected, so a groupId nested inside another element is
    // not picked up; a repeated element keeps the last one seen.
    for (SimpleXmlNode node: children){
      if (node.getName().equals("dependencies")){
        _dependencies = node;
      }

      if (node.getName().equals("groupId")){
        _groupId = node.getText();
      }

      if (node.getName().equals("artifactId")){
        _artifactId = node.getText();
      }

      if (node.getName().equals("version")){
        _version = node.getText();
      }

      if (node.getName().equals("packaging")){
        _packaging = node.getText();
      }

      if (node.getName().equals("modules")){
        _modules = node;
      }
    }
  }

  /**
   * Adds to the beginning of the _dependency list
   * @param dependency
   */
  public void addDependency(PomDependency dependency){
    // A missing dependencies element is created and appended as the last child of project.
    if (_dependencies == null){
      _dependencies = new SimpleXmlNode("dependencies");
      _node.getChildren().add(_dependencies);
    }

    List<SimpleXmlNode> dependencies = _dependencies.getChildren();
    // Index 0 puts the new entry first, e.g. existing [A, B] plus C gives [C, A, B].
    dependencies.add(0, dependency.toSimpleXmlNode());
  }

  public void removeDependency(PomDependency dependency){
    if (_dependencies != null){
      List<SimpleXmlNode> dependencyList = _dependencies.getChildren();
      Iterator<SimpleXmlNode> liNode = dependencyList.iterator();
      SimpleXmlNode node;
      PomDependency dependencyFromNode;

      while (liNode.hasNext()){
        node = liNode.next();
        dependencyFromNode = new PomDependency(node);
        if (dependencyFromNode.equalsByGroupIdArtifactId(dependency)){
          // Only the first match is removed; the loop stops at once so the iterator is not
          // advanced over the changed list.
          dependencyList.remove(node);
          break;
        }
      }
    }
  }

  /**
   * Drops any entry with the same groupId and artifactId, then inserts the new one first, e.g. [A,
   * B1] refreshed with B2 gives [B2, A].
   */
  public void addOrRefreshDependency(PomDependency dependency){
    removeDependency(dependency);
    addDependency(dependency);
  }

  public void addModule(String moduleName){
    if (_modules == null){
      _modules = new SimpleXmlNode("modules");
      _node.getChildren().add(_modules);
    }

    SimpleXmlNode node = new SimpleXmlNode("module");
    node.setText(moduleName);
    _modules.getChildren().add(node);
  }

  public SimpleXmlNode getDependency(PomDependency dependency){
    SimpleXmlNode dependencyNode = null;

    if (_dependencies != null){
      List<SimpleXmlNode> dependencyList = _dependencies.getChildren();
      Iterator<SimpleXmlNode> liNode = dependencyList.iterator();
      SimpleXmlNode node;
      PomDependency dependencyFromNode;

      while (liNode.hasNext()){
        node = liNode.next();
        dependencyFromNode = new PomDependency(node);
        if (dependencyFromNode.equalsByGroupIdArtifactId(dependency)){
          dependencyNode = node;
          break;
        }
      }
    }

    return dependencyNode;
  }

  public SimpleXmlNode getModule(String moduleName){
    SimpleXmlNode module = null;

    if (_modules != null){
      List<SimpleXmlNode> moduleList = _modules.getChildren();
      Iterator<SimpleXmlNode> liNode = moduleList.iterator();
      SimpleXmlNode node;

      while (liNode.hasNext()){
        node = liNode.next();
        if (StringUtils.equals(node.getText(), moduleName)){
          module = node;
          break;
        }
      }
    }

    return module;
  }

  public void removeModule(String moduleName){
    if (_modules != null){
      List<SimpleXmlNode> moduleList = _modules.getChildren();
      Iterator<SimpleXmlNode> liNode = moduleList.iterator();
      SimpleXmlNode node;

      while (liNode.hasNext()){
        node = liNode.next();
        if (StringUtils.equals(node.getText(), moduleName)){
          moduleList.remove(node);
          break;
        }
      }
    }
  }

  /**
   * The module is removed then appended, so an existing name moves to the end of the list.
   */
  public void addORRefreshModule(String moduleName){
    removeModule(moduleName);
    addModule(moduleName);
  }

  public void write (OutputStream os) throws IOException {
    String xml = _node.toXmlString();
    // The stream is written but not closed; the caller owns it.
    os.write(xml.getBytes(Charset.forName("UTF-8")));
  }

  public String getGroupId(){
    return _groupId;
  }

  public String getArtifactId(){
    return _artifactId;
  }

  public String getVersion(){
    return _version;
  }

  public String getPackaging() {
    return _packaging;
  }

  /**
   * Version is null when the pom has no top-level version element.
   */
  public PomDependency getAsDependency(){
    return new PomDependency(_groupId, _artifactId, _version);
  }

  public List<SimpleXmlNode> getDependencies(){
    // With no dependencies element a fresh empty list is returned, so adding to it does not change
    // the pom; otherwise the live child list is returned.
    return _dependencies == null ? new ArrayList<SimpleXmlNode>() : _dependencies.getChildren();
  }

}
