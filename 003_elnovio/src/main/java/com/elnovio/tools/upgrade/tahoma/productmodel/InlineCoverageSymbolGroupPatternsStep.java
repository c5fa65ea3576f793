/*
 * Moves coverage symbol group patterns and their symbol patterns out of their own files and nests
 * them inside the owning policy line pattern files, then deletes the source directory. Policy line
 * patterns are parsed, each gets an empty CoverageSymbolGroupPatterns container indexed by
 * public-id, and every non-lookup file in "coveragesymbolgrouppatterns" is then processed. In each
 * of those files, groups are moved under their policy line container and symbols under their
 * group. The patterns are written back before the directory is deleted.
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

public class InlineCoverageSymbolGroupPatternsStep extends AbstractReformatFilesStep {

  public InlineCoverageSymbolGroupPatternsStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() throws IOException {
    inlineCoverageSymbolGroups(_productModelDir);
  }

  public void inlineCoverageSymbolGroups(File productModelDir) throws IOException {
    // If any step here throws, the steps after it do not run, so no pattern file is written and
    // the source directory stays.
    List<PLXMLNode> policyLinePatterns =  parsePolicyLinePatterns(new File(productModelDir, "policylinepatterns"));
    Map<String, PLXMLNode> coverageCategoriesNodes = mapPolicyLinePatterns(policyLinePatterns);
    inlineCoverageSymbolGroups(new File(productModelDir, "coveragesymbolgrouppatterns"), coverageCategoriesNodes);
    writeNodes(policyLinePatterns);
    deleteCoverageSymbolGroupPatterns();
  }

  private void writeNodes(List<PLXMLNode> policyLinePatterns) throws IOException {
    for (PLXMLNode policyLinePatternNode : policyLinePatterns) {
      policyLinePatternNode.writeTo(policyLinePatternNode.getLocation().getFile(), IXMLNodeFormat.DIFF_FRIENDLY);
    }
  }

  private List<PLXMLNode> parsePolicyLinePatterns(File policyLinePatternDir) {
    List<PLXMLNode> linePatterns = new ArrayList<PLXMLNode>();

    for (File f : policyLinePatternDir.listFiles()) {
      if (f.getName().endsWith(".xml") && !f.getName().endsWith("-lookups.xml")) {
        linePatterns.add(parseFile(f));
      }
    }
    return linePatterns;
  }

  /**
   * The inherited sort runs after the container is added, so the container is ordered with the
   * existing children. The map holds containers keyed by the pattern's public-id.
   */
  public Map<String, PLXMLNode> mapPolicyLinePatterns(List<PLXMLNode> linePatterns) {
    Map<String, PLXMLNode> policyLinePatterns = new HashMap<String, PLXMLNode>();
    for (PLXMLNode policyLinePatternNode : linePatterns) {
      PLXMLNode coveraegSymbolGroupPatternsNode = new PLXMLNode("CoverageSymbolGroupPatterns");
      policyLinePatternNode.getChildren().add(coveraegSymbolGroupPatternsNode);
      sort(policyLinePatternNode.getChildren());
      policyLinePatterns.put(policyLinePatternNode.getAttributeValue("public-id"), coveraegSymbolGroupPatternsNode);
    }
    return policyLinePatterns;
  }

  private void inlineCoverageSymbolGroups(File coverageSymbolGroupDir, Map<String, PLXMLNode> policyLinePatterns) {
    for (File f : coverageSymbolGroupDir.listFiles()) {
      // No .xml filter is applied here; every file not ending in "-lookups.xml" is parsed.
      if (!f.getName().endsWith("-lookups.xml")) {
        PLXMLNode fileNode = parseFile(f);
        processCoverageSymbolGroupsFile(fileNode, policyLinePatterns);
      }
    }
  }

  /**
   * Three passes run in order: convert fields, create a CoverageSymbolPatterns container for every
   * group, then move records. Because the containers exist before any move, a symbol may appear
   * before its group in the file.
   */
  private void processCoverageSymbolGroupsFile(PLXMLNode fileImportNode, Map<String, PLXMLNode> policyLinePatterns) {
    for (PLXMLNode child : fileImportNode.getChildren()) {
      convertFieldsToAttributes(child);
    }

    Map<String, PLXMLNode> coverageSymbolGroups = new HashMap<String, PLXMLNode>();
    for (PLXMLNode child : fileImportNode.getChildren()) {
      if (child.getElementName().equals("CoverageSymbolGroupPattern")) {
        PLXMLNode container = new PLXMLNode("CoverageSymbolPatterns");
        child.getChildren().add(container);
        // Groups are indexed only within this file, so a symbol must name a group from the same
        // file, or get returns null and the call throws a NullPointerException.
        coverageSymbolGroups.put(child.getAttributeValue("public-id"), container);
      }
    }

    for (PLXMLNode child : fileImportNode.getChildren()) {
      if (child.getElementName().equals("CoverageSymbolGroupPattern")) {
        policyLinePatterns.get(child.getAttributeValue("policyLinePattern")).
          getChildren().add(child);
        // The reference attribute is removed once nesting expresses the owner; the same applies to
        // the symbol's group reference below.
        child.removeAttributeValue("policyLinePattern");
      } else if (child.getElementName().equals("CoverageSymbolPattern")) {
        coverageSymbolGroups.get(child.getAttributeValue("coverageSymbolGroupPattern")).
          getChildren().add(child);
        child.removeAttributeValue("coverageSymbolGroupPattern");
      } else {
        // Any other element aborts the whole step, with the element name as the message.
        throw new IllegalArgumentException(child.getElementName());
      }
    }
  }

  private void deleteCoverageSymbolGroupPatterns() {
    deleteDir(new File(_productModelDir, "coveragesymbolgrouppatterns"));
  }
}
