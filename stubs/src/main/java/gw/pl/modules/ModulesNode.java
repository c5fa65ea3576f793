// Stands in for the platform's modules file (modules/modules.xml of an application): the module
// path's target and the modules, each in the folder of its name beside the file:
//   <modules target="configuration">
//     <module name="configuration"><dependency name="base"/></module>
//     <module name="base"/>
//   </modules>
package gw.pl.modules;

import com.elnovio.modules.Module;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.cotta.TFile;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ModulesNode {
  private final TFile _modulesFile;
  private final Element _root;

  private ModulesNode(TFile modulesFile, Element root) {
    _modulesFile = modulesFile;
    _root = root;
  }

  /** Reads a modules file; one that does not read, or whose root is no modules element, is refused. */
  public static ModulesNode fromFile(TFile modulesFile) {
    Element root = readRoot(modulesFile, "modules");
    if (root.getAttribute("target").isEmpty()) {
      throw new IllegalArgumentException(modulesFile + " names no target module");
    }
    return new ModulesNode(modulesFile, root);
  }

  public TFile getModulesFile() {
    return _modulesFile;
  }

  /** The module whose module path the application runs on. */
  public String getTarget() {
    return _root.getAttribute("target");
  }

  /** The modules the file lists. */
  List<Module> getModules() {
    List<Module> modules = new ArrayList<>();
    for (Element module : children(_root, "module")) {
      String name = module.getAttribute("name");
      modules.add(toModule(module, new File(_modulesFile.parent().toJavaFile(), name), name));
    }
    return modules;
  }

  /** A module element with its dependency children, of the given name, in the given folder. */
  static Module toModule(Element module, File dir, String name) {
    List<String> dependencies = new ArrayList<>();
    for (Element dependency : children(module, "dependency")) {
      dependencies.add(dependency.getAttribute("name"));
    }
    return ModuleSpec.module(dir, name, dependencies);
  }

  /** The root element of an XML file, which must have the given name. */
  static Element readRoot(TFile file, String rootName) {
    try (InputStream in = file.inputStream()) {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      if (!root.getTagName().equals(rootName)) {
        throw new IllegalArgumentException(file + ": the root is <" + root.getTagName() + ">, not <" + rootName + ">");
      }
      return root;
    } catch (IOException | SAXException | ParserConfigurationException e) {
      throw new IllegalArgumentException(file + " could not be read: " + e.getMessage(), e);
    }
  }

  /** The child elements of an element that have the given name. */
  static List<Element> children(Element parent, String name) {
    List<Element> children = new ArrayList<>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && ((Element) child).getTagName().equals(name)) {
        children.add((Element) child);
      }
    }
    return children;
  }
}
