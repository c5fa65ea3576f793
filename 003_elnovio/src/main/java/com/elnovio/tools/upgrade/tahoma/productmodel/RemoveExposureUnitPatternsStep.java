/*
 * Deletes each ExposureUnitPattern element found directly under the root of every .xml file in
 * policylinepatterns. Each parsed file is written back even when nothing was removed.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.Iterator;

public class RemoveExposureUnitPatternsStep extends AbstractProductModelUpgradeStep {
  
  public RemoveExposureUnitPatternsStep(File productModelDir) {
    super (productModelDir);
  }
  
  @Override
  public void execute() {
    // remove the exposureunitpatterns beneath policylinepatterns
    File policyLinePatternsDir = new File(_productModelDir, "policylinepatterns");
    for (File f : policyLinePatternsDir.listFiles()) {
      if (f.getName().endsWith(".xml")) {
        final PLXMLNode xmlNode = (PLXMLNode) _parser.parseFile(f);
        processPolicyLinePattern(xmlNode);
        writeNodeToFile(xmlNode, f);
      }
    }
  }
  
  
  private void processPolicyLinePattern(PLXMLNode rootNode) {
    Iterator<? extends PLXMLNode> childIt = rootNode.getChildren().iterator();
    while (childIt.hasNext()) {
      PLXMLNode childNode = childIt.next();
      if (childNode.getElementName().equals("ExposureUnitPattern")) {
        // Removal goes through the iterator so children can be deleted while they are walked; only
        // direct children of the root are checked.
        childIt.remove();
      }
    }
  }

}
