/*
 * Moves XSD files listed in config/registry/registry-xsd.xml out of config/registry/xsds and into
 * gsrc/xsd, but only in the module named "configuration". Each direct xsd child of the registry
 * root supplies a namespace and a location. The file at that location is renamed to a path built
 * from the namespace. A missing source file or a failed rename is logged and skipped rather than
 * thrown. The registry is then deleted, so a later run finds nothing to do.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.config.XMLUpgradeParser;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import java.io.File;

import net.sf.cotta.TDirectory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Moves XSDs from config/registry/xsds to gsrc/xsd
 */
public class XSDConfigUpgraderStep extends ConfigUpgraderStep {
  private static final String XSD_SUFFIX = ".xsd";

  public XSDConfigUpgraderStep() {
  }

  public void executeOnModule(TDirectory module) throws Exception {
    File registryFile = new File(module.toJavaFile(),
      "config" + File.separator + "registry" + File.separator + "registry-xsd.xml"
    );
    if (registryFile.exists()) {
      UpgraderLogger.info("registry '" + registryFile + "' exists");
      // In any other module the registry is only logged; it is neither processed nor deleted.
      if (module.name().equals("configuration")) {
        File toDir = new File(module.toJavaFile(), "gsrc" + File.separator + "xsd");
        File fromDir = new File(module.toJavaFile(), "config" + File.separator + "registry" + File.separator + "xsds");
        Document root = XMLUpgradeParser.parse(registryFile, true);
        Element element = root.getDocumentElement();
        NodeList childNodes = element.getChildNodes();
        // Only direct children of the registry root are scanned, so xsd elements nested deeper are
        // ignored.
        for (int i = 0; i != childNodes.getLength(); i++) {
          Node node = childNodes.item(i);
          if (node instanceof Element) {
            if (node.getNodeName().equals("xsd")) {
              Element el = (Element) node;
              String namespace = el.getAttribute("namespace");
              String path = el.getAttribute("location");
              File file = new File(fromDir, path);
              if (!file.exists()) {
                UpgraderLogger.error("For namespace " + namespace + ": file does not exist " + file);
              } else {
                // Dots in the namespace become directory levels. For example, namespace "a.b.c"
                // gives a/b/c.xsd under gsrc/xsd on a system whose separator is "/".
                String newPath = namespace.replace(".", File.separator) + XSD_SUFFIX;
                final File newFile = new File(toDir, newPath);
                // mkdirs returns false when the directories already exist, so this logs only when
                // it actually created them.
                if (newFile.getParentFile().mkdirs()) {
                  UpgraderLogger.info("created " + newFile.getParent());
                }
                UpgraderLogger.info("Moving " + path + " to " + newFile);
                // File.renameTo reports failure by returning false rather than throwing, so the
                // result must be checked here.
                boolean result = file.renameTo(newFile);
                if (!result) {
                  UpgraderLogger.error("For namespace " + namespace + ": could not rename file " + file);
                }
              }
            }
          }
        }

        // lastly, we must delete the registry so we do not process it twice
        UpgraderLogger.info("deleting " + registryFile);
        // Deletion happens even if some moves failed, so those entries are not retried on a later
        // run.
        boolean deleted = registryFile.delete();
        if (!deleted) {
          UpgraderLogger.warn("Could not delete " + registryFile);
        }
      }
    }
  }

  public String getDescription() {
    return "Moves XSDs to gsrc";
  }
}
