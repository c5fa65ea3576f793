/*
 * Renames lookup elements and sets lookup table names in every coverage pattern file, using the
 * OwningEntityType field of each pattern. execute parses each .xml file under coveragepatterns,
 * edits the tree through processCoveragePatternFile, and writes it back to the same file. Lookup
 * elements get new names from a static table, with vehicle lookups split by owning type. Every
 * other top-level element gets LookupTableName and ChoiceLookupTableName values built from a
 * prefix chosen by owning type.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FixLookupsStep extends AbstractProductModelUpgradeStep {
  public FixLookupsStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {
    File coverageCategoriesDir = new File(_productModelDir, "coveragepatterngroups");
    Map<String, String> covCatToPolicyLine = mapPolicyLinesByCoverageCategory(coverageCategoriesDir);

    File coveragePatternsDir = new File(_productModelDir, "coveragepatterns");
    for (File f : coveragePatternsDir.listFiles()) {
      if (f.getName().endsWith(".xml")) {
        final PLXMLNode xmlNode = (PLXMLNode) _parser.parseFile(f);
        processCoveragePatternFile(xmlNode, covCatToPolicyLine);
        writeNodeToFile(xmlNode, f);
      }
    }
  }

  /**
   * Maps category public ID to the public ID of its PolicyLinePattern, reading the first child of
   * each parsed .xml file. A later file with the same category ID overwrites an earlier one.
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
   * The owning type is read once from the first root child and applied to every top-level child,
   * including that pattern element itself, which receives the Cov table name. If the value has no
   * entry in the prefix table, the names written start with Error.
   */
  private void processCoveragePatternFile(PLXMLNode rootNode, Map<String, String> covCatToPolicyLine) {
    PLXMLNode coveragePatternNode = rootNode.getChildren().get(0);

    String owningEntityType = getFieldValue(coveragePatternNode, "OwningEntityType");
    for (PLXMLNode child : rootNode.getChildren()) {
      // Any element whose name ends in Lookup is treated as a lookup row, so the pattern branches
      // of fixLookupTableNames never see it.
      if (child.getElementName().endsWith("Lookup")) {
        fixLookupElementName(child, owningEntityType);
      } else {
        fixLookupTableNames(child, owningEntityType);
      }
    }
  }

  private void fixLookupElementName(PLXMLNode lookupNode, String owningEntityType) {
    String existingName = lookupNode.getElementName();
    String newLookupType;
    // This is done manually because the old VEULevelCovLookup was used for both
    // BA and PA, so the owning entity type decides the new lookup type.
    if ((existingName.equals("VEULevelCovLookup")) && owningEntityType.equals("BusinessVehicle")) {
      newLookupType = "BAVehicleCovLookup";
    } else if ((existingName.equals("VEULevelCovLookup")) && owningEntityType.equals("PersonalVehicle")) {
      newLookupType = "PAVehicleCovLookup";
    } else {
      // Example: StLevelCovTermLookup becomes CovTermLookup.
      newLookupType = _oldLookupTypeToNewLookupType.get(lookupNode.getElementName());
    }
    // Names found neither in the special cases nor in the table keep their name; this includes
    // VEULevelCovLookup under any other owning type.
    if (newLookupType != null) {
      lookupNode.setElementName(newLookupType);
    }
  }

  /**
   * The coverage pattern gets the prefix plus Cov, each cov term pattern gets the prefix plus
   * CovTerm, and only option and package terms also get a choice table. Example: owning type
   * BusinessVehicle gives BAVehicleCov for the coverage, and BAVehicleCovTerm with BAVehicleCovOpt
   * for an option term. Any other element must not carry a lookup table field.
   */
  private void fixLookupTableNames(PLXMLNode child, String owningEntity) {
    if (child.getElementName().equals("CoveragePattern")) {
      setLookupTableNames(child, getLookupTablePrefix(owningEntity) + "Cov", null);

    } else if (child.getElementName().equals("BooleanCovTermPattern")) {
      setLookupTableNames(child, getLookupTablePrefix(owningEntity) + "CovTerm", null);

    } else if (child.getElementName().equals("DateTimeCovTermPattern")) {
      setLookupTableNames(child, getLookupTablePrefix(owningEntity) + "CovTerm", null);

    } else if (child.getElementName().equals("DirectCovTermPattern")) {
      setLookupTableNames(child, getLookupTablePrefix(owningEntity) + "CovTerm", null);

    } else if (child.getElementName().equals("OptionCovTermPattern")) {
      setLookupTableNames(child, getLookupTablePrefix(owningEntity) + "CovTerm", getLookupTablePrefix(owningEntity) + "CovOpt");

    } else if (child.getElementName().equals("PackageCovTermPattern")) {
      setLookupTableNames(child, getLookupTablePrefix(owningEntity) + "CovTerm", getLookupTablePrefix(owningEntity) + "CovPack");

    } else if (child.getElementName().equals("StringCovTermPattern")) {
      setLookupTableNames(child, getLookupTablePrefix(owningEntity) + "CovTerm", null);

    } else if (child.getElementName().equals("TypekeyCovTermPattern")) {
      setLookupTableNames(child, getLookupTablePrefix(owningEntity) + "CovTerm", null);

    } else {
      assertNoLookupTableName(child);
    }
  }

  /**
   * Unknown owning types, such as ErrorEntity, print an error and yield the prefix Error, so the
   * names still take the usual form, for example ErrorCovTerm.
   */
  private String getLookupTablePrefix(String owningEntity) {
    String prefix = _owningEntityTypeToLookupTablePrefix.get(owningEntity);
    if (prefix == null) {
      error("No lookup table prefix found for owning entity " + owningEntity);
      return "Error";
    }
    return prefix;
  }

  /**
   * Only fields that already exist are overwritten; a pattern without LookupTableName or
   * ChoiceLookupTableName gains none. Kinds with no choice table pass null as the choice name.
   */
  private void setLookupTableNames(PLXMLNode node, String lookupTableName, String choiceLookupTableName) {
    for (PLXMLNode field : node.getChildren()) {
      if (field.getElementName().equals("LookupTableName")) {
        field.setText(lookupTableName);
      } else if (field.getElementName().equals("ChoiceLookupTableName")) {
        field.setText(choiceLookupTableName);
      }
    }
  }

  /**
   * Reports stray lookup table fields through error and leaves them in place.
   */
  private void assertNoLookupTableName(PLXMLNode node) {
    for (PLXMLNode field : node.getChildren()) {
      if (field.getElementName().equals("LookupTableName") || field.getElementName().equals("ChoiceLookupTableName")) {
        error("Found a " + field.getElementName() + " on node " + node.getElementName());
      }
    }
  }


  /**
   * Covers the same eleven owning types that the coverage pattern step maps to subtypes.
   */
  private static final Map<String, String> _owningEntityTypeToLookupTablePrefix = new HashMap<String, String>();
  static {
    _owningEntityTypeToLookupTablePrefix.put("BusinessAutoLine", "BA");
    _owningEntityTypeToLookupTablePrefix.put("BAJurisdiction", "BAState");
    _owningEntityTypeToLookupTablePrefix.put("BusinessVehicle", "BAVehicle");
    _owningEntityTypeToLookupTablePrefix.put("BusinessOwnersLine", "BOP");
    _owningEntityTypeToLookupTablePrefix.put("BOPBuilding", "BOPBuilding");
    _owningEntityTypeToLookupTablePrefix.put("BOPLocation", "BOPLocation");
    _owningEntityTypeToLookupTablePrefix.put("GeneralLiabilityLine", "GL");
    _owningEntityTypeToLookupTablePrefix.put("PersonalAutoLine", "PA");
    _owningEntityTypeToLookupTablePrefix.put("PersonalVehicle", "PAVehicle");
    _owningEntityTypeToLookupTablePrefix.put("WorkersCompLine", "WC");
    _owningEntityTypeToLookupTablePrefix.put("WCJurisdiction", "WCState");
  }

  /**
   * Collapses the old per-level lookup element names into one new name per kind. VEULevelCovLookup
   * has no entry here and is handled in fixLookupElementName.
   */
  private static final Map<String, String> _oldLookupTypeToNewLookupType;
  static {
    _oldLookupTypeToNewLookupType = new HashMap<String, String>();
    _oldLookupTypeToNewLookupType.put("LineLevelCovLookup", "CoverageLookup");
    _oldLookupTypeToNewLookupType.put("StateLevelCovLookup", "CoverageLookup");
    _oldLookupTypeToNewLookupType.put("EULevelCovLookup", "CoverageLookup");

    _oldLookupTypeToNewLookupType.put("LineLevelCovTermLookup", "CovTermLookup");
    _oldLookupTypeToNewLookupType.put("StLevelCovTermLookup", "CovTermLookup");
    _oldLookupTypeToNewLookupType.put("EULevelCovTermLookup", "CovTermLookup");

    _oldLookupTypeToNewLookupType.put("LineCovTermOptLookup", "CovTermOptLookup");
    _oldLookupTypeToNewLookupType.put("StateCovTermOptLookup", "CovTermOptLookup");
    _oldLookupTypeToNewLookupType.put("EUCovTermOptLookup", "CovTermOptLookup");

    _oldLookupTypeToNewLookupType.put("LineCovTermPackLookup", "CovTermPackLookup");
    _oldLookupTypeToNewLookupType.put("StateCovTermPackLookup", "CovTermPackLookup");
    _oldLookupTypeToNewLookupType.put("EUCovTermPackLookup", "CovTermPackLookup");
  }
}
