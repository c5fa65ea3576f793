/*
 * Describes a Bedrock application by its root directory. The constructor parses studio/project.xml
 * and turns every module path listed there into a module directory. copyTo copies the modules tree
 * and project.xml to a new root and builds a fresh config from the copy, so the result reflects
 * the copied files. BedrockProjectNode is the XML node class that the parser returns for the
 * project file.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.commons.util.CottaUtil;
import com.elnovio.tools.upgrade2.IAppConfig;

import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

public class BedrockAppBuildConfig implements IAppConfig {
  private final List<TDirectory> _modules;
  private final TDirectory _root;

  public BedrockAppBuildConfig(final TDirectory root) throws IOException {
    _root = root;
    final TDirectory studioDir = root.dir("studio");
    final BedrockProjectNode project = BedrockProjectNode.fromTFile(studioDir.file("project.xml"));
    _modules = new ArrayList<TDirectory>();
    for (final String moduleRelPath : project.getModuleRelativePaths()) {
      // Each listed path is resolved against the studio directory and names a file inside the
      // module, so its parent directory is taken as the module root.
      _modules.add(studioDir.file(TPath.parse(moduleRelPath)).parent());
    }
  }

  public TDirectory getRoot() {
    return _root;
  }

  public List<TDirectory> getModules() {
    // The list held by this object is returned directly, so changes a caller makes are visible to
    // later callers.
    return _modules;
  }

  public BedrockAppBuildConfig copyTo(final TDirectory newDir) throws IOException {
    // Only the modules directory and studio/project.xml are copied; other content under the old
    // root does not reach the new one.
    _root.dir("modules").mergeTo(newDir.dir("modules"));
    _root.file("studio/project.xml").copyTo(newDir.file("studio/project.xml"));
    return new BedrockAppBuildConfig(newDir);
  }

  public String getPlatformCodename() {
    return "Bedrock";
  }

  public static class BedrockProjectNode extends XMLNode {
    public static BedrockProjectNode fromTFile(final TFile file) throws TIoException {
      // The factory is given this class so that the parsed root is created as a
      // BedrockProjectNode; the cast on the next line relies on that.
      final XMLNodeFactory nodeFactory = new SimpleXMLNodeFactory(Collections.singletonList(BedrockProjectNode.class));
      return (BedrockProjectNode) CottaUtil.parseXMLNode(nodeFactory, file, null);
    }

    public QName getDefaultQName() {
      return new QName("project");
    }

    public List<String> getModuleRelativePaths() {
      final List<String> moduleRelPaths = new ArrayList<String>();
      // Module paths come from the text of each module child of the modules element, kept in
      // document order.
      for (final XMLNode module : ((XMLNode) getChildElement(new QName("modules"))).getChildList(new QName("module"))) {
        moduleRelPaths.add(module.getText());
      }
      return moduleRelPaths;
    }

    public String getProduct() {
      return getAttributeValue("product");
    }

    public String getTargetModules() {
      return getAttributeValue("targetModules");
    }

    public String getJettyWebRoot() {
      return getAttributeValue("jettyWebRoot");
    }
  }
}
