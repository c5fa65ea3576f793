/*
 * Rewrites script text in coverage pattern and product XML files with regular-expression
 * replacements. execute first builds a map from coverage category to policy line from the
 * "coveragepatterngroups" directory. It then rewrites each .xml file in "coveragepatterns",
 * passing that map along, and after that each .xml file in "products". Every file is parsed,
 * changed in place and written back to the file it came from.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FixScriptsStep extends AbstractProductModelUpgradeStep {

  public FixScriptsStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {

    File coverageCategoriesDir = new File(_productModelDir, "coveragepatterngroups");
    Map<String, String> covCatToPolicyLine = mapPolicyLinesByCoverageCategory(coverageCategoriesDir);

    File coveragePatternsDir = new File(_productModelDir, "coveragepatterns");
    for (File f : coveragePatternsDir.listFiles()) {
      if (f.getName().endsWith(".xml")) {
        PLXMLNode xmlNode = _parser.parseFile(f);
        processCoveragePatternFile(xmlNode, covCatToPolicyLine);
        writeNodeToFile(xmlNode, f);
      }
    }

    File productPatternsDir = new File(_productModelDir, "products");
    for (File f : productPatternsDir.listFiles()) {
      if (f.getName().endsWith(".xml")) {
        PLXMLNode xmlNode = _parser.parseFile(f);
        processProductFile(xmlNode);
        writeNodeToFile(xmlNode, f);
      }
    }
  }

  /**
   * Takes the first child of each file's root as the category record. The category's own id is the
   * key and its PolicyLinePattern reference is the value. If two files share an id, the later file
   * read wins.
   */
  private Map<String, String> mapPolicyLinesByCoverageCategory(File coverageCategoryDir) {
    Map<String, String> result = new HashMap<String, String>();
    for (File f : coverageCategoryDir.listFiles()) {
      if (f.getName().endsWith(".xml")) {
        PLXMLNode xmlNode = _parser.parseFile(f);
        PLXMLNode coverageCategoryNode = xmlNode.getChildren().get(0);
        String policyLine = getPublicID(coverageCategoryNode, "PolicyLinePattern");
        String covCatID = getPublicId(coverageCategoryNode);
        result.put(covCatID, policyLine);
      }
    }
    return result;
  }

  private void processCoveragePatternFile(PLXMLNode rootNode, Map<String, String> covCatToPolicyLine) {

    // The owning entity type is read only from the first record, and it is applied to the scripts
    // of every record in the file.
    String owningEntityType = getFieldValue(rootNode.getChildren().get(0), "OwningEntityType");

    for (PLXMLNode child : rootNode.getChildren()) {
      for (PLXMLNode field : child.getChildren()) {
        // Any field whose element name ends with "Script" is rewritten, whatever its prefix.
        if (field.getElementName().endsWith("Script")) {
          String value = field.getText();
          if (value != null) {
            // The order matters. Traced through all three lines, "x.PolicyRevision.Selected"
            // becomes "x.Branch.Selected" and then "x.BranchExists". With an owning type of
            // "BALine", "PolicyLine.Foo" becomes "BALine.Foo".
            value = value.replaceAll("\\.PolicyRevision", ".Branch");
            value = value.replaceAll("PolicyLine\\.", owningEntityType + ".");
            value = value.replaceAll("\\.Selected", "Exists");
            field.setText(value);
          }
        }
      }
    }
  }

  private void processProductFile(PLXMLNode rootNode) {
    for (PLXMLNode child : rootNode.getChildren()) {
      for (PLXMLNode field : child.getChildren()) {
        if (field.getElementName().endsWith("Script")) {
          String value = field.getText();
          if (value != null) {
            // The pattern is not anchored, so "MyPolicyRevision.x" also becomes
            // "MyPolicyPeriod.x".
            value = value.replaceAll("PolicyRevision\\.", "PolicyPeriod.");
            field.setText(value);
          }
        }
      }
    }
  }
}
