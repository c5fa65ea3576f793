/*
 * Converts foreign-key fields in product model XML files so that a reference held in a "public-id"
 * attribute becomes the text of an element whose name gains a "Code" suffix. execute parses every
 * .xml file one directory level below the product model directory, lets processFile rewrite the
 * tree in place, and writes it back to the same file. Which fields change depends on the name of
 * each record element, resolved by getFieldsToFix against a static table that register fills once
 * when the class loads.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import com.elnovio.commons.util.MapOfLists;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FixPatternFKsStep extends AbstractProductModelUpgradeStep {

  public FixPatternFKsStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {
    // Only immediate subdirectories are scanned, so .xml files lying directly in the product model
    // directory are not touched.
    for (File subDir : _productModelDir.listFiles()) {
      if (subDir.isDirectory()) {
        for (File f : subDir.listFiles()) {
          if (f.getName().endsWith(".xml")) {
            PLXMLNode xmlNode = _parser.parseFile(f);
            processFile(xmlNode);
            // The file is written back even when no field in it matched.
            writeNodeToFile(xmlNode, f);
          }
        }
      }
    }
  }

  private void processFile(PLXMLNode node) {
    // Each child of the root is treated as an entity record, and the record's own children as its
    // fields.
    for (PLXMLNode child : node.getChildren()) {
      List<String> fieldsToAlter = getFieldsToFix(child.getElementName());
      if (fieldsToAlter != null) {
        for (PLXMLNode fieldNode : child.getChildren()) {
          if (fieldsToAlter.contains(fieldNode.getElementName())) {
            // The public-id is read before the attributes are cleared, since clearing would lose
            // it. For example, <Product public-id="P1"/> becomes <ProductCode>P1</ProductCode>,
            // and any other attributes on the field are dropped.
            fieldNode.setElementName(fieldNode.getElementName() + "Code");
            String fkValue = fieldNode.getAttributeValue("public-id");
            fieldNode.getAttributes().clear();
            fieldNode.setText(fkValue);
          }
        }
      }
    }
  }

  /**
   * Suffix checks send variant names such as "BACovLookup" to a shared entry. "CoverageLookup"
   * does not end with "CovLookup", so it falls through to the exact-name lookup. The caller skips
   * a record when the result is null.
   */
  private static List<String> getFieldsToFix(String elementName) {
    if (elementName.endsWith("CovLookup")) {
      return _fieldsToFix.get("CoverageLookup");
    } else if (elementName.endsWith("CovTermLookup")) {
      return _fieldsToFix.get("CovTermLookup");
    } else if (elementName.endsWith("CovTermOptLookup")) {
      return _fieldsToFix.get("CovTermOptLookup");
    } else if (elementName.endsWith("CovTermPackLookup")) {
      return _fieldsToFix.get("CovTermPackLookup");
    }
    return _fieldsToFix.get(elementName);
  }

  /**
   * Keyed by entity element name; each value lists the field element names to convert for that
   * entity.
   */
  private static final MapOfLists<String, String> _fieldsToFix = new MapOfLists<String, String>();

  static {
    register("RiskClass", "CoveragePattern", "PolicyLinePattern");
    register("NotificationConfig", "Product");
    register("Territory", "PolicyLinePattern");
    register("TerritoryCode", "PolicyLinePattern");
    register("CoverageLookup", "PolicyLinePattern", "CoveragePattern");
    register("CovTermLookup", "PolicyLinePattern", "CovTermPattern");
    register("ModifierLookup", "PolicyLinePattern", "ModifierPattern");
    register("RateFactorLookup", "PolicyLinePattern", "RateFactorPattern");
    register("FormLookup", "PolicyLinePattern", "FormPattern", "ReplacesForm");
    register("CovTermOptLookup", "CovTermPattern", "CovTermOpt");
    register("CovTermPackLookup", "CovTermPattern", "CovTermPack");
    register("ProductLookup", "Product");
    register("QuestionSetLookup", "QuestionSet", "PolicyLinePattern");
    register("QuestionLookup", "Question");
    register("AuditPlanLookup", "AuditPlan");
    register("LicensedState", "Product");
    register("ValidationError", "Product");
  }

  private static void register(String entityName, String... fields) {
    _fieldsToFix.addAll(entityName, Arrays.asList(fields));
  }

}
