/*
 * Moves the ApplicableExposureUnit, CoverageLevel and StandardCoverage elements from each
 * CoveragePatternGroup onto the CoveragePatterns that point at it, then removes them from the
 * groups. The steps run in a fixed order. First, every group file is read into a map keyed by
 * public-id. Second, every coverage pattern file is rewritten with copies taken from its group.
 * Third, the group files are parsed again and rewritten without those elements. A write that fails
 * with IOException is logged, and the step goes on to the next file.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class RemoveCoveragePatternGroupUpgradeStep1 extends AbstractCoveragePatternGroupUpgradeStep {
  private static final String COVERAGEPATTERNGROUPS_DIR = "coveragepatterngroups";
  private static final String COVERAGEPATTERNS_DIR = "coveragepatterns";
  /**
   * One parser instance is used by all three passes.
   */
  private PLXMLParser<PLXMLNode> _parser = new PLXMLParser<PLXMLNode>(BasicXMLNodeFactory.INSTANCE);

  public RemoveCoveragePatternGroupUpgradeStep1(File productModelDir) {
    super(productModelDir);
  }

  public void execute() throws Exception {
    nukeCoverageGroups(_productModelDir);
  }

  /**
   * The map has to be built while the group files still hold the three elements, so removal must
   * come after the copy pass.
   */
  private void nukeCoverageGroups(File productModelDir) {
    Map<String, PLXMLNode> covGroupMap = extractCoverageGroupMap(productModelDir);
    moveAttributesToCoveragePatterns(productModelDir, covGroupMap);
    removeAttributesFromCoveragePatternGroups(productModelDir);
  }

  private void removeAttributesFromCoveragePatternGroups(File productModelDir) {
    File coverageDir = new File(productModelDir, COVERAGEPATTERNGROUPS_DIR);
    for (File file : coverageDir.listFiles()) {
      PLXMLNode rootNode = _parser.parseFile(file);
      // Element lookups are qualified with the namespace of the document's own root, so they match
      // namespaced files.
      String namespaceURI = rootNode.getQName().getNamespaceURI();
      PLXMLNode cpgNode = rootNode.getChildElement(new QName(namespaceURI, "CoveragePatternGroup"));
      UpgraderLogger.debug("Upgrading CoveragePatternGroup " + cpgNode.getAttributeValue("public-id"));
      cpgNode.removeChildElement(new QName(namespaceURI, "ApplicableExposureUnit"));
      cpgNode.removeChildElement(new QName(namespaceURI, "CoverageLevel"));
      cpgNode.removeChildElement(new QName(namespaceURI, "StandardCoverage"));
      try {
        rootNode.writeTo(file);
      } catch (IOException e) {
        UpgraderLogger.error(e.getMessage());
      }
    }
  }

  private void moveAttributesToCoveragePatterns(File productModelDir, Map<String, PLXMLNode> covGroupMap) {
    File coverageDir = new File(productModelDir, COVERAGEPATTERNS_DIR);
    for (File file : coverageDir.listFiles()) {
      PLXMLNode rootNode = _parser.parseFile(file);
      String namespaceURI = rootNode.getQName().getNamespaceURI();
      PLXMLNode coveragePatternNode = rootNode.getChildElement(new QName(namespaceURI, "CoveragePattern"));
      // Reads the group reference from the pattern's CoveragePatternGroup child and resolves it
      // through the map built from the group files.
      String covGroupId =
          coveragePatternNode.getChildElement(new QName(namespaceURI, "CoveragePatternGroup"))
              .getAttributeValue("public-id");
      PLXMLNode coverageGroupNode = covGroupMap.get(covGroupId);
      UpgraderLogger.debug("Upgrading CoveragePattern " + coveragePatternNode.getAttributeValue("public-id"));
      // The elements are cloned so that the group node keeps its own, and each pattern that shares
      // a group gets a separate copy. The lookups on the group node use this pattern file's
      // namespace, so the group and pattern files need the same namespace.
      coveragePatternNode.addChild(coverageGroupNode.getChildElement(new QName(namespaceURI, "ApplicableExposureUnit")).clone());
      coveragePatternNode.addChild(coverageGroupNode.getChildElement(new QName(namespaceURI, "CoverageLevel")).clone());
      coveragePatternNode.addChild(coverageGroupNode.getChildElement(new QName(namespaceURI, "StandardCoverage")).clone());
      try {
        rootNode.writeTo(file);
      } catch (IOException e) {
        UpgraderLogger.error(e.getMessage());
      }
    }
  }

  @Override
  protected Map<String, PLXMLNode> extractCoverageGroupMap(File productModelDir) {
    File coverageGroupPatternsDir = new File(productModelDir, COVERAGEPATTERNGROUPS_DIR);
    Map<String, PLXMLNode> returnMap = new HashMap<String, PLXMLNode>();
    for (File file : coverageGroupPatternsDir.listFiles()) {
      PLXMLNode xmlNode = _parser.parseFile(file);
      // Unlike the other passes, this lookup uses the plain element name with no namespace.
      PLXMLNode coverageGroupNode = xmlNode.getChildElement("CoveragePatternGroup");
      String publicId = coverageGroupNode.getAttributeValue("public-id");
      UpgraderLogger.debug("Mapping CoveragePatternGroup " + publicId);
      returnMap.put(publicId, coverageGroupNode);
    }

    return returnMap;
  }

  public String getName() {
    return "Move CoverageGroup attributes onto the CoveragePatterns and delete the CoverageGroup files";
  }
}
