// Stands in for the platform's parser of module poms: each folder of the modules folder that holds a
// pom.xml is a module named by the pom's artifactId; of its dependencies, those on another such
// module are the module's dependencies (others are libraries):
//   <project><artifactId>configuration</artifactId>
//     <dependencies><dependency><artifactId>base</artifactId></dependency></dependencies></project>
package gw.pl.modules.pom;

import com.elnovio.modules.IModuleParser;
import com.elnovio.modules.Module;

import gw.pl.modules.ModuleSpec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PomModuleParser implements IModuleParser {
  @Override
  public List<Module> parse(File modulesDir) {
    File[] dirs = modulesDir.listFiles(dir -> new File(dir, "pom.xml").isFile());
    if (dirs == null) {
      throw new IllegalArgumentException(modulesDir + " is no folder");
    }
    Arrays.sort(dirs);
    Map<File, Element> poms = new LinkedHashMap<>();
    List<String> names = new ArrayList<>();
    for (File dir : dirs) {
      Element project = read(new File(dir, "pom.xml"));
      poms.put(dir, project);
      names.add(text(project, "artifactId"));
    }
    List<Module> modules = new ArrayList<>();
    for (Map.Entry<File, Element> pom : poms.entrySet()) {
      List<String> dependencies = new ArrayList<>();
      Element list = child(pom.getValue(), "dependencies");
      for (Node dependency = list == null ? null : list.getFirstChild(); dependency != null; dependency = dependency.getNextSibling()) {
        if (dependency instanceof Element && names.contains(text((Element) dependency, "artifactId"))) {
          dependencies.add(text((Element) dependency, "artifactId"));
        }
      }
      modules.add(ModuleSpec.module(pom.getKey(), text(pom.getValue(), "artifactId"), dependencies));
    }
    return modules;
  }

  private static Element read(File pom) {
    try (InputStream in = Files.newInputStream(pom.toPath())) {
      Element project = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      if (!project.getTagName().equals("project") || text(project, "artifactId").isEmpty()) {
        throw new IllegalArgumentException(pom + " is no pom with an artifactId");
      }
      return project;
    } catch (IOException | SAXException | ParserConfigurationException e) {
      throw new IllegalArgumentException(pom + " could not be read: " + e.getMessage(), e);
    }
  }

  private static Element child(Element parent, String name) {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && ((Element) child).getTagName().equals(name)) {
        return (Element) child;
      }
    }
    return null;
  }

  private static String text(Element parent, String name) {
    Element child = child(parent, name);
    return child == null ? "" : child.getTextContent().trim();
  }
}
