/*
 * Walks each direct subdirectory of the product model directory, parsing every .xml file, moving
 * its lookup children under a new import root and, when any moved, writing both the trimmed file
 * and the new lookups file beside it. AuditPlan Lookups fields are removed during the same pass
 * over the root's children. The original file is written back in every case, so AuditPlan edits
 * are saved even when no lookup was found.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.Iterator;

/**
 * Step that moves the Lookup entries (except MinMaxLookup) of each product model file into a
 * separate "-lookups.xml" import file, and drops the Lookups fields of AuditPlan nodes.
 */
public class ExtractLookupsStep extends AbstractProductModelUpgradeStep {

  public ExtractLookupsStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {
    for (File subDir : _productModelDir.listFiles()) {
      if (subDir.isDirectory()) {
        // listFiles takes its list before the loop, so lookups files created while it runs are not
        // visited in this pass.
        for (File f : subDir.listFiles()) {
          if (f.getName().endsWith(".xml")) {
            PLXMLNode xmlNode = _parser.parseFile(f);
            processFile(xmlNode);
            // Runs even when processFile already wrote the file, and also rewrites existing
            // -lookups.xml files unchanged.
            writeNodeToFile(xmlNode, f);
          }
        }
      }
    }
  }

  private void processFile(PLXMLNode fileNode) {
    File file = fileNode.getLocation().getFile();

    // If it is a lookups file, do nothing
    if (file.getName().endsWith("-lookups.xml")) {
      return;
    }

    PLXMLNode lookupFileNode = extractLookups(fileNode);
    // An import with no children means nothing moved, so no lookups file is created.
    if (!lookupFileNode.getChildren().isEmpty()) {
      writeNodeToFile(fileNode, fileNode.getLocation().getFile());
      File lookupFile = new File(file.getParent(), getLookupsFileName(file));
      writeNodeToFile(lookupFileNode, lookupFile);
    }
  }


  private static PLXMLNode extractLookups(PLXMLNode existingNode) {
    PLXMLNode newImportNode = new PLXMLNode("import");
    newImportNode.getAttributes().put("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    newImportNode.getAttributes().put("xsi:noNamespaceSchemaLocation", "http://www.elnovio.com/cc/import/cc_import.xsd");

    for (Iterator<? extends PLXMLNode> it = existingNode.getChildren().iterator(); it.hasNext();) {
      PLXMLNode childNode = it.next();
      
      // handle the lookup tables
      if (childNode.getElementName().endsWith("Lookup") && !childNode.getElementName().endsWith("MinMaxLookup")) {
        // Removed through the iterator and then reparented under the import root; MinMaxLookup
        // entries stay in the original file.
        it.remove();
        newImportNode.getChildren().add(childNode);
        continue;
      }
      
      
      // handle the audit plan
      if (childNode.getElementName().equals("AuditPlan")) {
        // Only the AuditPlan's Lookups field elements are dropped; they are not copied into the
        // import.
        for (Iterator<? extends PLXMLNode> fieldIt = childNode.getChildren().iterator(); fieldIt.hasNext();) {
          PLXMLNode fieldNode = fieldIt.next();
          if (fieldNode.getElementName().equals("Lookups")) {
            fieldIt.remove();
          }
        }
      }

    }

    return newImportNode;
  }

  private static String getLookupsFileName(File originalFile) {
    String fileName = originalFile.getName();
    // Drops the last four characters, the .xml suffix, so Auto.xml gives Auto-lookups.xml.
    return fileName.substring(0, fileName.length() - 4) + "-lookups.xml";
  }

}
