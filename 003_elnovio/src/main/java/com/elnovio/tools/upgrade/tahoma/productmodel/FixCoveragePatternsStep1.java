/*
 * Rewrites every coverage pattern XML file under the product model's coveragepatterns directory in
 * place. execute first reads each file in coveragepatterngroups to build a map from coverage
 * category public ID to policy line public ID. It then parses each pattern, lets
 * processCoveragePattern edit the tree, and writes the tree back to the same file. For each
 * pattern, the policy line of its category picks one of five nested calculators, which turns
 * CoverageLevel and ApplicableExposureUnit into an owning entity type, and a static table maps
 * that type to the coverage subtype. Problems are printed and the affected value is set to
 * ErrorEntity; the run does not stop.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FixCoveragePatternsStep1 extends AbstractProductModelUpgradeStep {
  public FixCoveragePatternsStep1(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {
    // The category map must be complete before any pattern is touched, since each pattern looks up
    // its policy line in it. Both directories must exist, because File.listFiles returns null for
    // a missing directory and the for loop would then throw.
    File coverageCategoriesDir = new File(_productModelDir, "coveragepatterngroups");
    Map<String, String> covCatToPolicyLine = mapPolicyLinesByCoverageCategory(coverageCategoriesDir);

    File coveragePatternsDir = new File(_productModelDir, "coveragepatterns");
    for (File f : coveragePatternsDir.listFiles()) {
      // Only .xml entries are parsed; other files and subdirectories are skipped, and the edited
      // tree replaces the file's contents.
      if (f.getName().endsWith(".xml")) {
        final PLXMLNode xmlNode = (PLXMLNode) _parser.parseFile(f);
        processCoveragePattern(xmlNode, covCatToPolicyLine);
        writeNodeToFile(xmlNode, f);
      }
    }
  }

  /**
   * Keys are category public IDs and values are the public ID of each category's PolicyLinePattern
   * reference; the category is taken to be the first child of each parsed root. If two files share
   * a category ID, the file listed later overwrites the earlier entry, and listFiles gives no
   * fixed order.
   */
  private Map<String, String> mapPolicyLinesByCoverageCategory(File coverageCategoryDir) {
    Map<String, String> result = new HashMap<String, String>();
    for (File f : coverageCategoryDir.listFiles()) {
      if (f.getName().endsWith(".xml")) {
        final PLXMLNode xmlNode = (PLXMLNode) _parser.parseFile(f);
        PLXMLNode coverageCategoryNode = xmlNode.getChildren().get(0);
        String policyLine = getPublicID(coverageCategoryNode, "PolicyLinePattern");
        String covCatID = getPublicId(coverageCategoryNode);
        result.put(covCatID, policyLine);
      }
    }
    return result;
  }

  /**
   * Works on the first child of the parsed root, the coverage pattern element. StandardCoverage,
   * ApplicableExposureUnit, CoverageLevel and OnSelectionScript are read and removed.
   * CoverageCategory, CoverageSubtype, InitializeScript and Existence stay in place and are kept
   * as IDs or node references for the edits that follow.
   */
  private void processCoveragePattern(PLXMLNode coveragePatternFile, Map<String, String> covCatToPolicyLine) {
    PLXMLNode coveragePatternNode = coveragePatternFile.getChildren().get(0);

    PLXMLNode coverageSubtypeNode = null;
    PLXMLNode initializeScriptNode = null;
    PLXMLNode existenceNode = null;
    String applicableEU = null;
    String coverageLevel = null;
    String coverageCategory = null;
    String onSelectionScript = null;
    String standardCoverage = null;

    // Get information from some of the child nodes but also prune the fields
    // that will be removed
    Iterator<? extends PLXMLNode> iterator = coveragePatternNode.getChildren().iterator();
    while (iterator.hasNext()) {
      PLXMLNode field = iterator.next();
      if (field.getElementName().equals("StandardCoverage")) {
        standardCoverage = field.getText();
        // Removing through the iterator rather than the list keeps the scan valid while the list
        // shrinks; the value is read before the node leaves the list.
        iterator.remove();
      } else if (field.getElementName().equals("ApplicableExposureUnit")) {
        applicableEU = getPublicId(field);
        iterator.remove();
      } else if (field.getElementName().equals("CoverageLevel")) {
        coverageLevel = field.getText();
        iterator.remove();
      } else if (field.getElementName().equals("CoverageCategory")) {
        coverageCategory = getPublicId(field);
      } else if (field.getElementName().equals("CoverageSubtype")) {
        coverageSubtypeNode = field;
      } else if (field.getElementName().equals("InitializeScript")) {
        initializeScriptNode = field;
      } else if (field.getElementName().equals("OnSelectionScript")) {
        onSelectionScript = field.getText();
        iterator.remove();
      } else if (field.getElementName().equals("Existence")) {
        existenceNode = field;
      }
    }

    // Figure out the policy line, which determines the owning entity type
    String policyLine = covCatToPolicyLine.get(coverageCategory);

    // Calculate the owning entity type and update the node accordingly
    // Calculate the coverage subtype and update the node accordingly
    String owningEntityType = calculateOwningEntityType(policyLine, applicableEU, coverageLevel, getPublicId(coveragePatternNode));
    PLXMLNode owningEntityTypeField = new PLXMLNode("OwningEntityType");
    owningEntityTypeField.setText(owningEntityType);
    // The new field is appended after the existing children; the sort at the end of this method
    // moves it into name order.
    coveragePatternNode.getChildren().add(owningEntityTypeField);
    // Example: a BusinessAutoLine pattern with CoverageLevel EULevel and ApplicableExposureUnit
    // BAVehicleEU gets owning type BusinessVehicle and subtype BusinessVehicleCov. An ErrorEntity
    // owning type has no table entry, so the subtype also becomes ErrorEntity.
    String coverageSubtype = calculateCoverageSubtype(owningEntityType, coverageSubtypeNode.getText(), applicableEU, getPublicId(coveragePatternNode));
    coverageSubtypeNode.setText(coverageSubtype);

    // Move the OnSelectionScript into the InitializeScript
    if (onSelectionScript != null) {
      // When InitializeScript has no text it simply takes the selection script; otherwise the two
      // are joined with the initialize script first.
      if (initializeScriptNode.getText() == null) {
        initializeScriptNode.setText(onSelectionScript);
      } else {
        initializeScriptNode.setText(combineInitializeAndSelectionScripts(initializeScriptNode.getText(), onSelectionScript));
      }
    }

    // If StandardCoverage is false for this pattern then the existence becomes 'Electable'
    if (standardCoverage != null && existenceNode != null) {
      // Only the exact lowercase text false changes Existence; true, any other text, or a missing
      // StandardCoverage or Existence field leaves it as it was.
      if ("false".equals(standardCoverage)) {
        existenceNode.setText("Electable");
      }
    }

    // Sort the children again
    Collections.sort(coveragePatternNode.getChildren(),new Comparator<PLXMLNode>(){
      public int compare(PLXMLNode o1, PLXMLNode o2) {
        return o1.getElementName().compareTo(o2.getElementName());
      }
    });
  }

  /**
   * Dispatches on the policy line public ID. Each call builds a new calculator bound to the
   * pattern ID, which appears only in its error messages. Unknown or null lines are logged through
   * UpgraderLogger instead of standard output and yield ErrorEntity.
   */
  private String calculateOwningEntityType(String policyLine, String applicableExposureUnit, String coverageLevel, String coveragePatternName) {
    if ("BusinessAutoLine".equals(policyLine)) {
      return new BAOwningEntityTypeCalculator(coveragePatternName).calculateOwningEntityType(coverageLevel, applicableExposureUnit);
    } else if ("BOPLine".equals(policyLine)) {
      return new BOPOwningEntityTypeCalculator(coveragePatternName).calculateOwningEntityType(coverageLevel, applicableExposureUnit);
    } else if ("GLLine".equals(policyLine)) {
      return new GLOwningEntityTypeCalculator(coveragePatternName).calculateOwningEntityType(coverageLevel, applicableExposureUnit);
    } else if ("PersonalAutoLine".equals(policyLine)) {
      return new PAOwningEntityTypeCalculator(coveragePatternName).calculateOwningEntityType(coverageLevel, applicableExposureUnit);
    } else if ("WorkersCompLine".equals(policyLine)) {
      return new WCOwningEntityTypeCalculator(coveragePatternName).calculateOwningEntityType(coverageLevel, applicableExposureUnit);
    } else {
      UpgraderLogger.error("Unrecognized policy line " + policyLine);
      return "ErrorEntity";
    }
  }

  /**
   * Prints to standard output in the same format as the calculators' own error method, tagging the
   * message with the pattern ID.
   */
  protected void error(String errorText, String coveragePatternName) {
    System.out.println("ERROR - CoveragePattern " + coveragePatternName + " - " + errorText);
  }

  /**
   * Looks the owning entity type up in the static table; a type without an entry, including
   * ErrorEntity, is reported and gives ErrorEntity.
   */
  private String calculateCoverageSubtype(String owningEntityType, String currentCoverageSubtype, String originalApplicableEU, String coveragePatternName) {
    String newSubtype = _owningEntityTypeToCoverageSubtype.get(owningEntityType);
    if (newSubtype == null) {
      error(" has an owning entity type " + owningEntityType + " that doesn't correspond to a coverage subtype", coveragePatternName);
      return "ErrorEntity";
    } else {
      return newSubtype;
    }
  }

  private String combineInitializeAndSelectionScripts(String initializeScript, String onSelectionScript) {
    // Example: initialize script a() and selection script b() become a() and b() on two lines, in
    // that order.
    return initializeScript + "\n" + onSelectionScript;
  }

  /**
   * Holds the settings for one line: its name for messages and the entities that own line-level
   * and state-level clauses. A null entity means the line allows no clauses at that level.
   * Subclasses supply only the mapping for exposure-unit-level clauses.
   */
  private static abstract class OwningEntityTypeCalculator {
    protected static final String ERROR_TYPE = "ErrorEntity";

    private String _coveragePatternName;
    private String _lineName;
    private String _lineLevelEntity;
    private String _stateLevelEntity;

    protected OwningEntityTypeCalculator(String coveragePatternName, String lineName, String lineLevelEntity, String stateLevelEntity) {
      _coveragePatternName = coveragePatternName;
      _lineName = lineName;
      _lineLevelEntity = lineLevelEntity;
      _stateLevelEntity = stateLevelEntity;
    }

    /**
     * LineLevel and StateLevel return the configured entity; EULevel defers to getEULevelEntity.
     * Every failure prints an error and returns ErrorEntity. coverageLevel must not be null, since
     * equals is called on it. Example: a WorkersCompLine pattern at StateLevel gives
     * WCJurisdiction, while a BOPLine pattern at StateLevel prints the no-state-level message and
     * gives ErrorEntity.
     */
    public String calculateOwningEntityType(String coverageLevel, String applicableEU) {
      if (coverageLevel.equals("LineLevel")) {
        if (_lineLevelEntity == null) {
          error(("Line " + _lineName) + " should not have line level clauses");
          return ERROR_TYPE;
        }
        return _lineLevelEntity;
      } else if (coverageLevel.equals("StateLevel")) {
        if (_stateLevelEntity == null) {
          error(("Line " + _lineName) + " should not have state level clauses");
          return ERROR_TYPE;
        }
        return _stateLevelEntity;
      } else if (coverageLevel.equals("EULevel")) {
        // Checked before the lookup because every getEULevelEntity that compares calls equals on
        // its argument.
        if (applicableEU == null) {
          error("pattern is marked as EULevel but doesn't have an ApplicableExposureUnit specified");
          return ERROR_TYPE;
        }
        String entity = getEULevelEntity(applicableEU);
        if (entity == null) {
          error("applicable EU " + applicableEU + " is not recognized for line " + _lineName);
          return ERROR_TYPE;
        }
        return entity;
      } else {
        error("pattern has an unrecognized coverage level " + coverageLevel);
        return ERROR_TYPE;
      }
    }

    protected void error(String errorText) {
      System.out.println("ERROR - CoveragePattern " + _coveragePatternName + " - " + errorText);
    }

    /**
     * Returns the owning entity for an exposure unit public ID, or null when the line does not
     * recognize it; the caller passes only non-null IDs.
     */
    public abstract String getEULevelEntity(String applicableExposureUnit);
  }

  private static class BAOwningEntityTypeCalculator extends OwningEntityTypeCalculator {
    private BAOwningEntityTypeCalculator(String coveragePatternName) {
      super(coveragePatternName, "BusinessAutoLine", "BusinessAutoLine", "BAJurisdiction");
    }

    /**
     * The hired and non-owned auto units map to the jurisdiction rather than a vehicle, so they
     * share BAJurisdiction with state-level clauses.
     */
    public String getEULevelEntity(String applicableExposureUnit) {
      if (applicableExposureUnit.equals("BAVehicleEU")) {
        return "BusinessVehicle";
      } else if (applicableExposureUnit.equals("HiredAutoEU")) {
        return "BAJurisdiction";
      } else if (applicableExposureUnit.equals("NonownedAutoEmpEU")) {
        return "BAJurisdiction";
      } else {
        return null;
      }
    }
  }

  private static class BOPOwningEntityTypeCalculator extends OwningEntityTypeCalculator {
    private BOPOwningEntityTypeCalculator(String coveragePatternName) {
      // The state-level entity is null, so StateLevel BOP patterns become ErrorEntity. Messages
      // use the name BusinessOwnersLine, while dispatch keys on BOPLine.
      super(coveragePatternName, "BusinessOwnersLine", "BusinessOwnersLine", null);
    }

    public String getEULevelEntity(String applicableExposureUnit) {
      if (applicableExposureUnit.equals("BOPLocationEU")) {
        return "BOPLocation";
      } else if (applicableExposureUnit.equals("BOPBuildingEU")) {
        return "BOPBuilding";
      } else {
        return null;
      }
    }
  }

  private static class GLOwningEntityTypeCalculator extends OwningEntityTypeCalculator {
    private GLOwningEntityTypeCalculator(String coveragePatternName) {
      super(coveragePatternName, "GeneralLiabilityLine", "GeneralLiabilityLine", null);
    }

    /**
     * Recognizes no exposure unit, so every EULevel GL pattern ends as ErrorEntity; GL also has no
     * state-level entity.
     */
    public String getEULevelEntity(String applicableExposureUnit) {
      return null;
    }
  }

  private static class PAOwningEntityTypeCalculator extends OwningEntityTypeCalculator {
    private PAOwningEntityTypeCalculator(String coveragePatternName) {
      // State-level clauses are owned by the line itself, so LineLevel and StateLevel both give
      // PersonalAutoLine.
      super(coveragePatternName, "PersonalAutoLine", "PersonalAutoLine", "PersonalAutoLine");
    }

    public String getEULevelEntity(String applicableExposureUnit) {
      if (applicableExposureUnit.equals("PAVehicleEU")) {
        return "PersonalVehicle";
      } else {
        return null;
      }
    }
  }

  private static class WCOwningEntityTypeCalculator extends OwningEntityTypeCalculator {
    private WCOwningEntityTypeCalculator(String coveragePatternName) {
      super(coveragePatternName, "WorkersCompLine", "WorkersCompLine", "WCJurisdiction");
    }

    /**
     * Recognizes no exposure unit, so every EULevel WC pattern ends as ErrorEntity.
     */
    public String getEULevelEntity(String applicableExposureUnit) {
      return null;
    }
  }


  /**
   * Every non-error value the five calculators can return has an entry here.
   */
  private static final Map<String, String> _owningEntityTypeToCoverageSubtype = new HashMap<String, String>();
  static {
    _owningEntityTypeToCoverageSubtype.put("BusinessAutoLine", "BusinessAutoCov");
    _owningEntityTypeToCoverageSubtype.put("BAJurisdiction", "BAStateCov");
    _owningEntityTypeToCoverageSubtype.put("BusinessVehicle", "BusinessVehicleCov");
    _owningEntityTypeToCoverageSubtype.put("BusinessOwnersLine", "BusinessOwnersCov");
    _owningEntityTypeToCoverageSubtype.put("BOPBuilding", "BOPBuildingCov");
    _owningEntityTypeToCoverageSubtype.put("BOPLocation", "BOPLocationCov");
    _owningEntityTypeToCoverageSubtype.put("GeneralLiabilityLine", "GeneralLiabilityCov");
    _owningEntityTypeToCoverageSubtype.put("PersonalAutoLine", "PersonalAutoCov");
    _owningEntityTypeToCoverageSubtype.put("PersonalVehicle", "PersonalVehicleCov");
    _owningEntityTypeToCoverageSubtype.put("WorkersCompLine", "WorkersCompCov");
    _owningEntityTypeToCoverageSubtype.put("WCJurisdiction", "WCStateCov");
  }
}
