/*
 * Updates every policy line pattern file under policylinepatterns, skipping files ending in
 * -lookups.xml, and writes each back in place. For each file it drops SchCredForPrimLocOnly from
 * the line pattern and derives a prefix from the line's public ID. It then turns schedule credit
 * patterns into modifier patterns, adds lookup and subtype fields to modifier patterns, adjusts
 * rate factor patterns, and sorts each top-level child's fields by element name.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public class FixModifierPatternsStep extends AbstractProductModelUpgradeStep {
  public FixModifierPatternsStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {
    File coveragePatternsDir = new File(_productModelDir, "policylinepatterns");
    for (File f : coveragePatternsDir.listFiles()) {
      if (f.getName().endsWith(".xml") && !f.getName().endsWith("-lookups.xml")) {
        final PLXMLNode xmlNode = (PLXMLNode) _parser.parseFile(f);
        processPolicyLinePatternFile(xmlNode);
        writeNodeToFile(xmlNode, f);
      }
    }
  }

  private void processPolicyLinePatternFile(PLXMLNode rootNode) {
    PLXMLNode policyLinePatternNode = rootNode.getChildren().get(0);
    policyLinePatternNode.removeChildElement(getFieldNode(policyLinePatternNode, "SchCredForPrimLocOnly"));
    String policyLine = getPublicId(rootNode.getChildren().get(0));
    // Example: BOPLine gives prefix BOP, so modifier patterns get LookupTableName and
    // ModifierSubtype BOPModifier, and rate factors get BOPRateFactor.
    String linePrefix = getLinePrefix(policyLine);
    for (PLXMLNode child : rootNode.getChildren()) {
      if (child.getElementName().equals("ScheduleCreditPattern")) {
        // After renaming, the else-if chain does not match this child again, so it gets
        // ScheduleRate true, while patterns already named ModifierPattern get false.
        child.setElementName("ModifierPattern");
        addLookupTableAndModifierSubtypeAndScheduleRate(linePrefix, child, true);

      } else if (child.getElementName().equals("RateFactorPattern")) {
        addField(child, "LookupTableName", linePrefix + "RateFactor");
        // Renames the nested ScheduleCreditPattern field of the rate factor to
        // ScheduleRatePattern.
        getFieldNode(child, "ScheduleCreditPattern").setElementName("ScheduleRatePattern");

      } else if (child.getElementName().equals("ModifierPattern")) {
        addLookupTableAndModifierSubtypeAndScheduleRate(linePrefix, child, false);
      }

      // Runs for every top-level child, including the line pattern itself, so added fields land in
      // name order.
      Collections.sort(child.getChildren(),new Comparator<PLXMLNode>(){
        public int compare(PLXMLNode o1, PLXMLNode o2) {
          return o1.getElementName().compareTo(o2.getElementName());
        }
      });
    }
  }

  private void addLookupTableAndModifierSubtypeAndScheduleRate(String linePrefix, PLXMLNode modifierPatternNode, boolean scheduleRateValue) {
    addField(modifierPatternNode, "LookupTableName", linePrefix + "Modifier");
    addField(modifierPatternNode, "ModifierSubtype", linePrefix + "Modifier");
    // Concatenating with the empty string turns the boolean into the text true or false.
    addField(modifierPatternNode, "ScheduleRate", "" + scheduleRateValue);
  }

  private void addField(PLXMLNode parent, String name, String value) {
    PLXMLNode fieldNode = new PLXMLNode(name);
    fieldNode.setText(value);
    parent.addChild(fieldNode);
  }

  /**
   * Unknown IDs print an error and give the prefix Error, so names such as ErrorModifier are still
   * written.
   */
  private String getLinePrefix(String policyLine) {
    if (policyLine.equals("BOPLine")) {
      return "BOP";
    } else if (policyLine.equals("BusinessAutoLine")) {
      return "BA";
    } else if (policyLine.equals("GLLine")) {
      return "GL";
    } else if (policyLine.equals("PersonalAutoLine")) {
      return "PA";
    } else if (policyLine.equals("WorkersCompLine")) {
      return "WC";
    } else {
      error("Unknown PolicyLinePattern public ID: " + policyLine);
      return "Error";
    }
  }
}
