/*
 * Restructures policy line pattern files from a flat list of records under an "import" root into a
 * tree rooted at the PolicyLinePattern. execute runs each file in "policylinepatterns" through
 * convertFile and writes back the node it returns. Files that do not start with a
 * PolicyLinePattern under "import" are written unchanged. After the fields are converted to
 * attributes, one pass adds empty containers to modifier and rate factor patterns and indexes them
 * by public-id. A second pass then moves each record under its container, so records may appear in
 * any order in the file.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReformatPolicyLinePatternFilesStep extends AbstractReformatFilesStep {

  public ReformatPolicyLinePatternFilesStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {
    eachFileInDir(new File(_productModelDir, "policylinepatterns"), new XMLNodeBlock() {
      public void processNode(File f, PLXMLNode topLevelNode) {
        PLXMLNode newNode = convertFile(topLevelNode);
        writeNodeToFile(newNode, f);
      }
    });
  }

  public PLXMLNode convertFile(PLXMLNode topLevelNode) {
    List<? extends PLXMLNode> xmlNodes = topLevelNode.getChildren();
    // The size check guards get(0) against an empty import.
    if (topLevelNode.getElementName().equals("import") && xmlNodes.size() > 0 && xmlNodes.get(0).getElementName().equals("PolicyLinePattern")) {
      return addInProperContainmentRelationships(topLevelNode);
    }
    return topLevelNode;
  }

  private PLXMLNode addInProperContainmentRelationships(PLXMLNode node) {
    for (PLXMLNode child : node.getChildren()) {
      convertFieldsToAttributes(child);
    }

    Map<String, PLXMLNode> modifierMinMaxLookupsMap = new HashMap<String, PLXMLNode>();
    Map<String, PLXMLNode> rateFactorPatternsMap = new HashMap<String, PLXMLNode>();
    Map<String, PLXMLNode> rateFactorMinMaxLookupsMap = new HashMap<String, PLXMLNode>();
    for (PLXMLNode child : node.getChildren()) {
      // Any element ending in "ModifierPattern" gets two containers, one for min-max lookups and
      // one for rate factor patterns, both keyed by its public-id.
      if (child.getElementName().endsWith("ModifierPattern")) {
        PLXMLNode minMaxLookups = new PLXMLNode("MinMaxLookups");
        child.getChildren().add(minMaxLookups);
        modifierMinMaxLookupsMap.put(child.getAttributeValue("public-id"), minMaxLookups);

        PLXMLNode rateFactorPatterns = new PLXMLNode("RateFactorPatterns");
        child.getChildren().add(rateFactorPatterns);
        rateFactorPatternsMap.put(child.getAttributeValue("public-id"), rateFactorPatterns);
      } else if (child.getElementName().equals("RateFactorPattern")) {
        PLXMLNode minMaxLookups = new PLXMLNode("MinMaxLookups");
        child.getChildren().add(minMaxLookups);
        rateFactorMinMaxLookupsMap.put(child.getAttributeValue("public-id"), minMaxLookups);
      }
    }

    // convertFile has already checked that the first child is the PolicyLinePattern, so new
    // containers are attached here.
    PLXMLNode policyLinePatternNode = node.getChildren().get(0);
    PLXMLNode modifierPatternsNode = new PLXMLNode("ModifierPatterns");
    policyLinePatternNode.getChildren().add(modifierPatternsNode);

    PLXMLNode officialIdPatternsNode = new PLXMLNode("OfficialIdPatterns");
    policyLinePatternNode.getChildren().add(officialIdPatternsNode);

    for (PLXMLNode child : node.getChildren()) {
      if (child.getElementName().endsWith("ModifierPattern")) {
        modifierPatternsNode.getChildren().add(child);
        child.getAttributes().remove("policyLinePattern");
      } else if (child.getElementName().equals("ModifierMinMaxLookup")) {
        modifierMinMaxLookupsMap.get(child.getAttributeValue("modifierPattern")).
          getChildren().add(child);
        child.getAttributes().remove("modifierPattern");
      } else if (child.getElementName().equals("RateFactorPattern")) {
        // A rate factor pattern finds its modifier through scheduleRatePattern. A missing id makes
        // get return null and the call throws a NullPointerException, as with the other map
        // lookups.
        rateFactorPatternsMap.get(child.getAttributeValue("scheduleRatePattern")).
          getChildren().add(child);
        child.getAttributes().remove("scheduleRatePattern");
      } else if (child.getElementName().equals("RateFactorMinMaxLookup")) {
        rateFactorMinMaxLookupsMap.get(child.getAttributeValue("rateFactorPattern")).
          getChildren().add(child);
        child.getAttributes().remove("rateFactorPattern");
      } else if (child.getElementName().equals("OfficialIdPattern")) {
        officialIdPatternsNode.getChildren().add(child);
        child.getAttributes().remove("policyLinePattern");
      } else if (!child.getElementName().equals("PolicyLinePattern")) {
        // Unknown elements are only reported. They stay under the unwritten import root, so they
        // are absent from the output.
        System.out.println("Unknown element: " + child.getElementName());
      }
    }
    return policyLinePatternNode;
  }
}
