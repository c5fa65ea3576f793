/*
 * Moves coverage category records out of their own files and into the policy line pattern files
 * that own them, then deletes the category directory. Policy line patterns are parsed first, and
 * each one gets a new CoverageCategories container, indexed by the pattern's public-id. Each
 * category record is then converted, attached to the container its policyLinePattern attribute
 * names, and stripped of that attribute. The patterns are written back before the directory is
 * deleted, so an IOException while writing leaves the category files in place.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InlineCoverageCategoriesStep extends AbstractReformatFilesStep {

  public InlineCoverageCategoriesStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() throws IOException {
    inlineCoverageCategories(_productModelDir);
  }

  public void inlineCoverageCategories(File productModelDir) throws IOException {
    List<PLXMLNode> policyLinePatterns =  parsePolicyLinePatterns(new File(productModelDir, "policylinepatterns"));
    Map<String, PLXMLNode> coverageCategoriesNodes = mapPolicyLinePatterns(policyLinePatterns);
    inlineCoverageCategories(new File(productModelDir, "coveragepatterngroups"), coverageCategoriesNodes);
    writeNodes(policyLinePatterns);
    deleteCoverageCategories();
  }

  private void writeNodes(List<PLXMLNode> policyLinePatterns) throws IOException {
    for (PLXMLNode policyLinePatternNode : policyLinePatterns) {
      // Each node is written to the file it was parsed from, in diff-friendly format.
      policyLinePatternNode.writeTo(policyLinePatternNode.getLocation().getFile(), IXMLNodeFormat.DIFF_FRIENDLY);
    }
  }

  private List<PLXMLNode> parsePolicyLinePatterns(File policyLinePatternDir) {
    List<PLXMLNode> linePatterns = new ArrayList<PLXMLNode>();

    for (File f : policyLinePatternDir.listFiles()) {
      // Lookup files are left alone.
      if (f.getName().endsWith(".xml") && !f.getName().endsWith("-lookups.xml")) {
        linePatterns.add(parseFile(f));
      }
    }
    return linePatterns;
  }

  /**
   * The inherited sort runs after the container is added, so the new element is ordered along with
   * the existing children. The map holds the container, not the pattern node itself.
   */
  public Map<String, PLXMLNode> mapPolicyLinePatterns(List<PLXMLNode> linePatterns) {
    Map<String, PLXMLNode> policyLinePatterns = new HashMap<String, PLXMLNode>();
    for (PLXMLNode policyLinePatternNode : linePatterns) {
      PLXMLNode coverageCategoriesNode = new PLXMLNode("CoverageCategories");
      policyLinePatternNode.getChildren().add(coverageCategoriesNode);
      sort(policyLinePatternNode.getChildren());
      policyLinePatterns.put(policyLinePatternNode.getAttributeValue("public-id"), coverageCategoriesNode);
    }
    return policyLinePatterns;
  }

  private void inlineCoverageCategories(File coverageCategoryDir, Map<String, PLXMLNode> policyLinePatterns) {
    for (File f : coverageCategoryDir.listFiles()) {
      // Unlike the policy line scan, this scan does not require a .xml extension, so every
      // non-lookup file is parsed.
      if (!f.getName().endsWith("-lookups.xml")) {
        PLXMLNode coverageCateogryImportNode = parseFile(f);
        PLXMLNode coverageCategoryNode = coverageCateogryImportNode.getChildren().get(0);
        // Fields are converted before the policyLinePattern attribute is read below.
        convertFieldsToAttributes(coverageCategoryNode);

        // An owner id with no matching pattern makes get return null, and the call then throws a
        // NullPointerException.
        policyLinePatterns.get(coverageCategoryNode.getAttributeValue("policyLinePattern")).
          getChildren().add(coverageCategoryNode);

        // Once the record is nested, its owner is expressed by containment, so the reference
        // attribute is removed.
        coverageCategoryNode.removeAttributeValue("policyLinePattern");
      }
    }
  }

  private void deleteCoverageCategories() {
    deleteDir(new File(_productModelDir, "coveragepatterngroups"));
  }
}
