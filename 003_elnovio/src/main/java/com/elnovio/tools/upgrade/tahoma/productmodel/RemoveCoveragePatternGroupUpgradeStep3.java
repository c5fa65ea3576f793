/*
 * Renames elements called CoveragePatternGroup to CoverageCategory in the product model's XML. It
 * works first on each file in coveragepatterngroups, where the element is a direct child of the
 * root, and then on each file in coveragepatterns, where it sits under the CoveragePattern
 * element. Each file is parsed with the inherited parser. A file is written back only when the
 * element was found, so other files stay untouched. Child lookups use the root element's namespace
 * URI.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.xml.parser2.PLXMLNode;

import java.io.File;

import javax.xml.namespace.QName;

public class RemoveCoveragePatternGroupUpgradeStep3 extends AbstractCoveragePatternGroupUpgradeStep {
  
  private static final String COVERAGE_CATEGORY_ELT_NAME = "CoverageCategory";
  
  public String getName() {
    return "Rename CoveragePatternGroup to CoverageCategory";
  }
  
  
  public RemoveCoveragePatternGroupUpgradeStep3(File productModelDir) {
    super (productModelDir);
  }

  @Override
  public void execute() throws Exception {
    processCoverageGroups(_productModelDir);
  }
  
  private void processCoverageGroups(File productModelDir) {
    UpgraderLogger.debug("Processing product model directory: " + productModelDir.getAbsolutePath());
        
    renameToCoverageCategoryInCoveragePatternGroupFiles(productModelDir);    
    renameToCoverageCategoryInCoveragePatternFiles(productModelDir);    
  }
  
  private void renameToCoverageCategoryInCoveragePatternGroupFiles(File productModelDir) {
    File coverageGroupPatternsDir = new File(productModelDir, "coveragepatterngroups");
    // The coveragepatterngroups directory must exist, because listFiles returns null otherwise and
    // the loop would throw. Every entry is parsed, with no filter on the .xml extension.
    for (File file : coverageGroupPatternsDir.listFiles()) {
      UpgraderLogger.debug("Modifying CoveragePatternGroup " + file.getName());
      PLXMLNode rootNode = (PLXMLNode) _parser.parseFile(file);
      PLXMLNode cpgNode = (PLXMLNode) rootNode.getChildElement(new QName(rootNode.getQName().getNamespaceURI(), "CoveragePatternGroup"));
      if (cpgNode != null) {
        cpgNode.setElementName(COVERAGE_CATEGORY_ELT_NAME);
        writeNodeToFile(rootNode, file);
      }
    }
  }
   
  
  private void renameToCoverageCategoryInCoveragePatternFiles(File productModelDir) {
    File coverageDir = new File(productModelDir, "coveragepatterns");
    for (File file : coverageDir.listFiles()) {
      UpgraderLogger.debug("Modifying CoveragePattern " + file.getName());
      PLXMLNode rootNode = (PLXMLNode) _parser.parseFile(file);
      String namespaceURI = rootNode.getQName().getNamespaceURI();
      PLXMLNode covPatNode = (PLXMLNode) rootNode.getChildElement(new QName(namespaceURI, "CoveragePattern"));
      // Each coverage pattern file must have a CoveragePattern child under its root; a file
      // without one fails here with a NullPointerException.
      PLXMLNode cpgFKNode = (PLXMLNode) covPatNode.getChildElement(new QName(namespaceURI, "CoveragePatternGroup"));
      if (cpgFKNode != null) {
        cpgFKNode.setElementName(COVERAGE_CATEGORY_ELT_NAME);
        writeNodeToFile(rootNode, file);
      }
    }
  }
  
}
