/*
 * Restructures coverage pattern files from a flat list of records under an "import" root into a
 * tree rooted at the CoveragePattern. execute runs each file in "coveragepatterns" through
 * convertFile and writes back whatever node it returns. Files that do not start with a
 * CoveragePattern under "import" are written unchanged. In converted files, cov term patterns go
 * under a CovTerms container, options and packs go under their cov term pattern, and package terms
 * go under their pack. Each move is resolved by public-id through maps of containers built before
 * any record is moved.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReformatCoveragePatternFilesStep extends AbstractReformatFilesStep {

  public ReformatCoveragePatternFilesStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {
    eachFileInDir(new File(_productModelDir, "coveragepatterns"), new XMLNodeBlock() {
      public void processNode(File f, PLXMLNode topLevelNode) {
        // For converted files the returned node is the CoveragePattern, so the "import" wrapper is
        // not written.
        PLXMLNode newNode = convertFile(topLevelNode);
        writeNodeToFile(newNode, f);
      }
    });
  }

  public PLXMLNode convertFile(PLXMLNode topLevelNode) {
    List<? extends PLXMLNode> xmlNodes = topLevelNode.getChildren();
    // The size check guards get(0) against an empty import.
    if (topLevelNode.getElementName().equals("import") && xmlNodes.size() > 0 && xmlNodes.get(0).getElementName().equals("CoveragePattern")) {
      return addInProperContainmentRelationships(topLevelNode);
    }
    return topLevelNode;
  }

  /**
   * Fields are turned into attributes before the maps are built, because the maps and moves read
   * public-id and reference attributes.
   */
  private PLXMLNode addInProperContainmentRelationships(PLXMLNode node) {
    for (PLXMLNode child : node.getChildren()) {
      convertFieldsToAttributes(child);
    }

    Map<String, PLXMLNode> covTermPatternMap = mapCovTermPatternsByPublicId(node);
    Map<String, PLXMLNode> covTermPackPatternMap = mapCovTermPacksByPublicId(node);

    PLXMLNode coveragePatternNode = node.getChildren().get(0);
    PLXMLNode covTermsNode = new PLXMLNode("CovTerms");
    coveragePatternNode.getChildren().add(covTermsNode);

    for (PLXMLNode child : node.getChildren()) {
      // Every element ending in "CovTermPattern" is moved, but only OptionCovTermPattern and
      // PackageCovTermPattern get child containers.
      if (child.getElementName().endsWith("CovTermPattern")) {
        covTermsNode.getChildren().add(child);
        child.getAttributes().remove("coveragePattern");
      } else if (child.getElementName().equals("CovTermPack")) {
        // Options and Packages containers share one map keyed by the cov term pattern's public-id,
        // so the container an option lands in depends only on the kind of pattern that id belongs
        // to. A missing id makes get return null and the call throws a NullPointerException.
        covTermPatternMap.get(child.getAttributeValue("covTermPattern")).
            getChildren().add(child);
        child.getAttributes().remove("covTermPattern");
      } else if (child.getElementName().equals("CovTermOpt")) {
        covTermPatternMap.get(child.getAttributeValue("covTermPattern")).
            getChildren().add(child);
        child.getAttributes().remove("covTermPattern");
      } else if (child.getElementName().equals("PackageTerm")) {
        covTermPackPatternMap.get(child.getAttributeValue("package")).
            getChildren().add(child);
        child.getAttributes().remove("package");
        // Package terms also lose their public-id.
        child.getAttributes().remove("public-id");
      } else if (!child.getElementName().equals("CoveragePattern")) {
        // Unknown elements are only reported. They stay under the import root, which is not
        // written, so they are absent from the output.
        System.out.println("Unknown element: " + child.getElementName());
      }
    }
    return coveragePatternNode;
  }

  /**
   * Maps each cov term pattern's public-id to the new container inside it, not to the pattern node
   * itself.
   */
  private Map<String, PLXMLNode> mapCovTermPatternsByPublicId(PLXMLNode node) {
    Map<String, PLXMLNode> covTermPatternNodes = new HashMap<String, PLXMLNode>();
    for (PLXMLNode child : node.getChildren()) {
      if (child.getElementName().equals("OptionCovTermPattern")) {
        String publicId = child.getAttributeValue("public-id");
        PLXMLNode optionsNode = new PLXMLNode("Options");
        child.getChildren().add(optionsNode);
        covTermPatternNodes.put(publicId, optionsNode);
      } else if (child.getElementName().equals("PackageCovTermPattern")) {
        String publicId = child.getAttributeValue("public-id");
        PLXMLNode packagesNode = new PLXMLNode("Packages");
        child.getChildren().add(packagesNode);
        covTermPatternNodes.put(publicId, packagesNode);
      }
    }
    return covTermPatternNodes;
  }

  private Map<String, PLXMLNode> mapCovTermPacksByPublicId(PLXMLNode node) {
    Map<String, PLXMLNode> covTermPackNodes = new HashMap<String, PLXMLNode>();
    for (PLXMLNode child : node.getChildren()) {
      if (child.getElementName().equals("CovTermPack")) {
        String publicId = child.getAttributeValue("public-id");
        PLXMLNode packageTermsNode = new PLXMLNode("PackageTerms");
        child.getChildren().add(packageTermsNode);
        covTermPackNodes.put(publicId, packageTermsNode);
      }
    }
    return covTermPackNodes;
  }
}
