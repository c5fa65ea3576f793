/*
 * Loads every file in the coveragepatterngroups directory and indexes its CoveragePatternGroup
 * element by public-id, for upgrade steps that must look groups up by id.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public abstract class AbstractCoveragePatternGroupUpgradeStep extends AbstractProductModelUpgradeStep {

  protected AbstractCoveragePatternGroupUpgradeStep(File productModelDir) {
    super(productModelDir);
  }

  protected Map<String, PLXMLNode> extractCoverageGroupMap(File productModelDir) {
    File coverageGroupPatternsDir = new File(productModelDir, COVERAGEPATTERNGROUPS_DIR);

    Map<String, PLXMLNode> returnMap = new HashMap<String, PLXMLNode>();
    // Every entry in the directory is parsed, with no .xml or -lookups.xml filter.
    for (File file : coverageGroupPatternsDir.listFiles()) {
      PLXMLNode xmlNode = _parser.parseFile(file);

      // The element is looked up in the root's own namespace URI, so it still matches when the
      // root is namespaced.
      PLXMLNode coverageGroupNode = xmlNode.getChildElement(new QName(xmlNode.getQName().getNamespaceURI(), "CoveragePatternGroup"));
      String publicId = coverageGroupNode.getAttributeValue("public-id");
      UpgraderLogger.debug("Mapping CoveragePatternGroup " + publicId);
      // A later file with the same public-id replaces the earlier entry.
      returnMap.put(publicId, coverageGroupNode);
    }
    return returnMap;
  }

}
