/*
 * Upgrades a product model on disk by moving availability rules from each coverage pattern group
 * down into the coverage patterns it contains, then removing those rules from the groups. It first
 * loads the group nodes and reads each group's lookups into records keyed by public id. It then
 * visits every coverage pattern file, copies a restricting group availability script, reconciles
 * the pattern's lookups with its group's, and writes the file back only if something changed.
 * Groups whose rules cannot be merged are gathered in one set during that pass, and the set must
 * be complete before the last pass strips script, table name and lookups from every other group
 * file.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.pl.util.GWCollections;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang.ObjectUtils;

public class RemoveCoveragePatternGroupUpgradeStep2 extends AbstractCoveragePatternGroupUpgradeStep {

  /**
   * Used both to parse dates out of lookup elements and to write them back, so adjusted dates keep
   * the same text layout; text in any other layout makes parsing throw ParseException, which
   * aborts the whole upgrade.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * Names of the lookup elements read from each group file and later deleted from it; they are
   * matched only among the direct children of the file's root element.
   */
  private static final Set<String> COV_GROUP_LOOKUP_NAMES = GWCollections.set(
      "LineCovGroupLookup",
      "StateCovGroupLookup",
      "EUCovGroupLookup",
      "BAVehicleCovGrpLookup"
  );

  /**
   * Names of the lookup elements read from a pattern file; they are matched among the direct
   * children of the file's root element, not under the CoveragePattern element.
   */
  private static final Set<String> COV_LOOKUP_NAMES = GWCollections.set(
      "LineLevelCovLookup",
      "StateLevelCovLookup",
      "EULevelCovLookup",
      "VEULevelCovLookup",
      "BAVehicleCovLookup"
  );

  private static final String AVAILABILITY_ELT_NAME      = "Availability";
  private static final String STATE_ELT_NAME             = "State";
  private static final String START_EFFECTIVE_DATE_ELT_NAME = "StartEffectiveDate";
  private static final String END_EFFECTIVE_DATE_ELT_NAME   = "EndEffectiveDate";
  private static final String UWCOMPANY_ELT_NAME         = "UWCompany";
  private static final String UWCOMPANY_CODE_ELT_NAME    = "UWCompanyCode";
  private static final String VEHICLE_TYPE_ELT_NAME      = "VehicleType";
  private static final String AVAILABILITY_SCRIPT_ELT_NAME = "AvailabilityScript";
  private static final String LOOKUP_TABLE_NAME_ELT_NAME = "LookupTableName";

  /**
   * Only this exact text marks a lookup as available; any other Availability text counts as
   * unavailable.
   */
  private static final String AVAILABLE_VALUE = "Available";


  public String getName() {
    return "Move AvailabilityScript and Lookups from all CoveragePatternGroups "
        + "down to the contained CoveragePatterns";
  }

  public RemoveCoveragePatternGroupUpgradeStep2(File productModelDir) {
    super(productModelDir);
  }

  /**
   * A ParseException from any malformed date stops the run before the groups are stripped.
   */
  public void execute() throws Exception {
    processCoverageGroups(_productModelDir);
  }

  /**
   * One lookup row read into fields, where a null field means the element was absent and the row
   * then places no limit on that value.
   */
  @SuppressWarnings({"SimplifiableIfStatement"})
  private static class AvailRec {
    private boolean  _avail;
    private String   _state;
    private Date     _effDate;
    private Date     _endDate;
    private String   _uwCompany;
    private String   _vehType;

    // Every value is read with the element name in the lookup's own namespace; UWCompany is
    // preferred and UWCompanyCode is only consulted when UWCompany is absent, so both forms land
    // in the same field.
    private AvailRec(PLXMLNode node) throws ParseException {
      _avail = getChildValue(node, AVAILABILITY_ELT_NAME).equals(AVAILABLE_VALUE);
      _state = getChildValue(node, STATE_ELT_NAME);
      _effDate = getChildDateValue(node, START_EFFECTIVE_DATE_ELT_NAME);
      _endDate = getChildDateValue(node, END_EFFECTIVE_DATE_ELT_NAME);
      _uwCompany = getChildValue(node, UWCOMPANY_ELT_NAME);
      if (_uwCompany == null) {
        _uwCompany = getChildValue(node, UWCOMPANY_CODE_ELT_NAME);
      }
      _vehType = getChildValue(node, VEHICLE_TYPE_ELT_NAME);
    }

    // Two records are equal when the flag and all five values match, with null matching only null;
    // identicalTo depends on this.
    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof AvailRec)) {
        return false;
      }
      final AvailRec other = (AvailRec) obj;
      return _avail == other._avail
          && ObjectUtils.equals(_state, other._state)
          && ObjectUtils.equals(_effDate, other._effDate)
          && ObjectUtils.equals(_endDate, other._endDate)
          && ObjectUtils.equals(_uwCompany, other._uwCompany)
          && ObjectUtils.equals(_vehType, other._vehType);
    }

    // Each null field and each flag value contributes a fixed constant instead of a field hash, so
    // records that are equal under equals always hash the same.
    @Override
    public int hashCode() {
      return (_avail ? 0x230 : 0x340)
          ^ (_state == null ? 0x4500 : _state.hashCode())
          ^ (_effDate == null ? 0x5600 : _effDate.hashCode())
          ^ (_endDate == null ? 0x6700 : _endDate.hashCode())
          ^ (_uwCompany == null ? 0x7800 : _uwCompany.hashCode())
          ^ (_vehType == null ? 0x8900 : _vehType.hashCode());
    }

    private String renderString(String s) {
      return s == null ? "*" : s;
    }

    private String renderDate(Date d) {
      return d == null ? "*" : DATE_FORMAT.format(d);
    }

    // Fields are separated by spaces after a leading space, with absent values shown as an
    // asterisk; an available record with state X and nothing else prints " A X * * * *".
    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer(" ");
      sb.append(_avail ? "A" : "U").append(' ');
      sb.append(renderString(_state)).append(' ');
      sb.append(renderDate(_effDate)).append(' ');
      sb.append(renderDate(_endDate)).append(' ');
      sb.append(renderString(_uwCompany)).append(' ');
      sb.append(renderString(_vehType));
      return sb.toString();
    }

    // The start date is deliberately not checked, so a record that only has a start date still
    // counts as everywhere; callers compare that start separately through getSingleEffDate.
    private boolean isEverywhere() {
      return _state == null
          && _endDate == null
          && _uwCompany == null
          && _vehType == null;
    }

    public boolean isAvailableEverywhere() {
      return _avail && isEverywhere();
    }

    public boolean isUnavailableLookup() {
      return !_avail;
    }

    // True when this record's limits sit inside the other's: each string value is unlimited on the
    // other side or equal, the start is not earlier and the end is not later.
    public boolean moreSpecificThan(AvailRec otherRec) {
      return stringMoreSpecific(_state, otherRec._state)
          && !dateBefore(_effDate, otherRec._effDate)
          && !dateAfter(_endDate, otherRec._endDate)
          && stringMoreSpecific(_uwCompany, otherRec._uwCompany)
          && stringMoreSpecific(_vehType, otherRec._vehType);
    }

    // A null s2 accepts anything; otherwise s1 must be present and equal, so a null s1 against a
    // set s2 is not more specific.
    private static boolean stringMoreSpecific(String s1, String s2) {
      return s2 == null || s1 != null && s1.equals(s2);
    }

    // A null d1 is an open start and counts as earlier than any set d2; a null d2 never has
    // anything before it.
    private static boolean dateBefore(Date d1, Date d2) {
      return d2 != null && (d1 == null || d1.before(d2));
    }

    // A null d1 is an open end and counts as later than any set d2.
    private static boolean dateAfter(Date d1, Date d2) {
      return d2 != null && (d1 == null || d1.after(d2));
    }

  }

  /**
   * The lookup records of one file, kept in document order.
   */
  private static class AvailRecs {
    private List<AvailRec> _recs = new ArrayList<AvailRec>();

    private void add(AvailRec rec) {
      _recs.add(rec);
    }

    private int size() {
      return _recs.size();
    }

    private AvailRec get(int ix) {
      return _recs.get(ix);
    }

    public void logAsErrors() {
      for (AvailRec rec : _recs) {
        UpgraderLogger.error(rec.toString());
      }
    }

    public boolean isSingletonAvailableEverywhere() {
      return isSingleton() && _recs.get(0).isAvailableEverywhere();
    }

    /**
     * Also true for an empty list, so a group with no lookups at all is treated as unavailable
     * everywhere.
     */
    public boolean containsNoAvailableLookups() {
      for (AvailRec rec : _recs) {
        if (rec._avail) {
          return false;
        }
      }
      return true;
    }

    private boolean isSingleton() {
      return _recs.size() == 1;
    }

    /**
     * Callers must first check isSingletonAvailableEverywhere; the assertions only fire when
     * assertions are enabled.
     */
    public Date getSingleEffDate() {
      assert isSingleton();
      AvailRec singleRec = _recs.get(0);
      assert singleRec._avail;
      return singleRec._effDate;
    }

    /**
     * Each available record must start on or after effDate, and a record with no start fails
     * against a set effDate; with a null effDate nothing is compared. Unavailable records are
     * ignored, and a list with no available record returns false.
     */
    public boolean allAvailEffAtLeast(Date effDate) {
      if (effDate != null) {
        for (AvailRec rec : _recs) {
          if (rec._avail) {
            if (rec._effDate == null || rec._effDate.before(effDate)) {
              return false;
            }
          }
        }
      }
      // Ensure at least one avail record.
      return containsAtLeastOneAvailRecord();
    }

    /**
     * Each available record must start on or before effDate; a record with no start always passes,
     * and a null effDate fails every record that has a start.
     */
    public boolean allAvailEffAtMost(Date effDate) {
      for (AvailRec rec : _recs) {
        if (rec._avail) {
          if (rec._effDate != null && (effDate == null || rec._effDate.after(effDate))) {
            return false;
          }
        }
      }
      // Ensure at least one avail record.
      return containsAtLeastOneAvailRecord();
    }

    private boolean containsAtLeastOneAvailRecord() {
      for (AvailRec rec : _recs) {
        if (rec._avail) {
          return true;
        }
      }
      return false;
    }

    /**
     * Order does not matter: the sizes must match and each record here must have an equal record
     * in otherLookups.
     */
    public boolean identicalTo(AvailRecs otherLookups) {
      if (size() != otherLookups.size()) {
        return false;
      }
      for (AvailRec myRec : _recs) {
        if (!otherLookups.containsMatchingRec(myRec)) {
          return false;
        }
      }
      // All my records were found in otherLookups and the two collections are the same size.
      return true;
    }

    private boolean containsMatchingRec(AvailRec otherRec) {
      for (AvailRec myRec : _recs) {
        if (myRec.equals(otherRec)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Both lists must consist only of available records with distinct, non-null states, and every
     * state here must also appear in otherLookups; an empty list here passes whenever otherLookups
     * qualifies.
     */
    public boolean hasSubsetStates(AvailRecs otherLookups) {
      Set<String> myStates = allAreAvailAndHaveDifferentState();
      Set<String> otherStates = otherLookups.allAreAvailAndHaveDifferentState();
      return myStates != null && otherStates != null && otherStates.containsAll(myStates);
    }

    /**
     * Returns null at the first record that is unavailable, has no state, or repeats a state
     * already seen (add returns false).
     */
    private Set<String> allAreAvailAndHaveDifferentState() {
      Set<String> states = new HashSet<String>();
      for (AvailRec myRec : _recs) {
        if (!myRec._avail || myRec._state == null || !states.add(myRec._state)) {
          return null;
        }
      }
      // All lookups have different, non-null state.
      return states;
    }

    /**
     * Returns the first record with the given state; callers only use lists that passed
     * hasSubsetStates, so every state here is non-null.
     */
    public AvailRec getLookupForState(String state) {
      for (AvailRec myRec : _recs) {
        if (myRec._state.equals(state)) {
          return myRec;
        }
      }
      return null;
    }
  }

  /**
   * The group pass must come last, since it needs the full set of failed groups gathered while the
   * patterns were processed.
   */
  private void processCoverageGroups(File productModelDir) throws ParseException {

    UpgraderLogger.debug("Processing product model directory: " + productModelDir.getAbsolutePath());

    Map<String, PLXMLNode> covGroupMap = extractCoverageGroupMap(productModelDir);
    Map<String, AvailRecs> covGroupLookups = extractCoverageGroupLookups(productModelDir);

    Set<String> errorCovGroups = moveAvailabilityToCoveragePatterns(productModelDir, covGroupMap, covGroupLookups);

    removeAttributesFromCoveragePatternGroups(productModelDir, errorCovGroups);
  }

  private Map<String, AvailRecs> extractCoverageGroupLookups(File productModelDir) throws ParseException {
    File coverageGroupPatternsDir = new File(productModelDir, "coveragepatterngroups");
    return extractLookups(coverageGroupPatternsDir, "CoveragePatternGroup", COV_GROUP_LOOKUP_NAMES);
  }

  private AvailRecs extractCoverageLookups(PLXMLNode covPatNode) throws ParseException {
    return extractLookups(covPatNode, COV_LOOKUP_NAMES);
  }

  /**
   * Each file in dir is parsed and its records are keyed by the public id of the root's
   * rootEntityName child; a later file with the same id replaces the earlier entry.
   */
  private Map<String, AvailRecs> extractLookups(final File dir, final String rootEntityName,
                                                final Set<String> lookupNames) throws ParseException {
    Map<String, AvailRecs> returnMap = new HashMap<String, AvailRecs>();
    for (File file : dir.listFiles()) {
      PLXMLNode xmlNode = _parser.parseFile(file);
      String rootNodeId = getPublicId(xmlNode.getChildElement(rootEntityName));
      AvailRecs lookups = extractLookups(xmlNode, lookupNames);
      returnMap.put(rootNodeId, lookups);
    }
    return returnMap;
  }

  private AvailRecs extractLookups(PLXMLNode rootNode, Set<String> lookupNames) throws ParseException {
    List<PLXMLNode> lookupNodes = extractLookupNodes(rootNode, lookupNames);
    AvailRecs lookups = new AvailRecs();
    for (PLXMLNode lookupNode : lookupNodes) {
      lookups.add(new AvailRec(lookupNode));
    }
    return lookups;
  }

  /**
   * Only direct children of rootNode are examined, in document order.
   */
  private List<PLXMLNode> extractLookupNodes(PLXMLNode rootNode, final Set<String> lookupNames) {
    List<PLXMLNode> lookups = new ArrayList<PLXMLNode>();
    for (PLXMLNode child : rootNode.getChildren()) {
      if (lookupNames.contains(child.getElementName())) {
        lookups.add(child);
      }
    }
    return lookups;
  }

  private Set<String> moveAvailabilityToCoveragePatterns(File productModelDir, Map<String, PLXMLNode> covGroupMap,
                                                         Map<String, AvailRecs> covGroupLookups) throws ParseException {

    final File coverageDir = new File(productModelDir, "coveragepatterns");

    final Set<String> errorCovGroups = new HashSet<String>();

    // Each pattern is matched to its group through the public id held in its CoveragePatternGroup
    // child.
    for (final File file : coverageDir.listFiles()) {
      final PLXMLNode rootNode = _parser.parseFile(file);
      PLXMLNode covPatNode = rootNode.getChildElement("CoveragePattern");
      String covPatId = getPublicId(covPatNode);
      UpgraderLogger.debug("Upgrading CoveragePattern " + covPatId);

      String covGroupId = getPublicId(covPatNode.getChildElement("CoveragePatternGroup"));
      PLXMLNode coverageGroupNode = covGroupMap.get(covGroupId);

      // Both moves are computed into separate variables before being combined, so the lookup move
      // still runs when the script move already changed the file.
      boolean modifiedCovAvailability = moveAvailabilityScript(coverageGroupNode, covPatNode, errorCovGroups);
      boolean modifiedCovLookups = moveAvailabilityLookups(covPatId, rootNode, covGroupId,
          covGroupLookups.get(covGroupId), errorCovGroups);

      if (modifiedCovAvailability || modifiedCovLookups) {
        writeNodeToFile(rootNode, file);
      }
    }

    return errorCovGroups;
  }

  /**
   * The group script is copied only when it restricts availability and the pattern's does not; two
   * different restricting scripts are logged and the group is marked failed, and identical scripts
   * leave both untouched.
   */
  private boolean moveAvailabilityScript(final PLXMLNode coverageGroupNode, PLXMLNode coveragePatternNode,
                                         Set<String> errorCovGroups) {

    String covGroupId = getPublicId(coverageGroupNode);
    String covPatId = getPublicId(coveragePatternNode);

    PLXMLNode groupAvail = getAvailabilityScript(coverageGroupNode);
    PLXMLNode covAvail = getAvailabilityScript(coveragePatternNode);

    String groupAvailScript = groupAvail.getText();
    if (restrictsAvailability(groupAvailScript)) {
      String covAvailScript = covAvail.getText();
      if (!restrictsAvailability(covAvailScript)) {
        // set the CoveragePattern's availability script to the CoveragePatternGroup's value
        UpgraderLogger.debug("  Copying AvailabilityScript from " + covGroupId);
        covAvail.setText(groupAvailScript);
        return true;
      }
      else if (!groupAvailScript.equals(covAvailScript)) {
        UpgraderLogger.error("CoveragePatternGroup " + covGroupId
            + " and its contained CoveragePattern " + covPatId + " define different Gosu availability expressions.");
        UpgraderLogger.error(">> " + covGroupId + " availability expression:\n" + groupAvailScript);
        UpgraderLogger.error(">> " + covPatId + " availability expression:\n" + covAvailScript);
        errorCovGroups.add(covGroupId);
      }
    }

    return false;
  }


  /**
   * Four cases are tried in order: a group with no available lookups, a group with one lookup
   * available everywhere, a pattern with one lookup available everywhere, and otherwise matching
   * lookups state by state.
   */
  private boolean moveAvailabilityLookups(final String covPatId, PLXMLNode covRootNode, String covGroupId, AvailRecs covGroupLookups,
                                          Set<String> errorCovGroups) throws ParseException {

    AvailRecs covLookups = extractCoverageLookups(covRootNode);

    if (covGroupLookups.containsNoAvailableLookups()) {
      // CoveragePatternGroup is unavailable everywhere
      // Delete all of the CoveragePattern's lookups.
      UpgraderLogger.debug("  CoveragePatternGroup " + covGroupId + " unavailable everywhere; deleting all " + covPatId + " lookups.");
      // Removal goes through the iterator so the child list can shrink while it is being walked;
      // true is returned even when the pattern had no lookups, so its file is rewritten.
      Iterator<? extends PLXMLNode> it = covRootNode.getChildren().iterator();
      while (it.hasNext()) {
        PLXMLNode covLookupNode = it.next();
        if (COV_LOOKUP_NAMES.contains(covLookupNode.getElementName())) {
          it.remove();
        }
      }
      return true;
    }
    else if (covGroupLookups.isSingletonAvailableEverywhere()) {
      // CoveragePatternGroup is available everywhere
      // CoveragePattern lookups must be either empty or at least as restrictive as CoveragePatternGroup lookups.
      Date groupEffDate = covGroupLookups.getSingleEffDate();
      // The pattern would widen availability if any of its available lookups started before the
      // group's start; for a group starting at G, a pattern lookup with no start or starting
      // before G is reported.
      if (covLookups.size() != 0 && !covLookups.allAvailEffAtLeast(groupEffDate)) {
        reportIncompatibility(covGroupId, covGroupLookups, covPatId, covLookups, errorCovGroups);
      }
    }
    else if (covLookups.isSingletonAvailableEverywhere()) {
      //noinspection ConstantConditions
      Date covEffDate = covLookups.getSingleEffDate();
      // Every available group lookup must start no later than the pattern's single lookup,
      // otherwise copying the group's limits could not keep the pattern inside the group.
      if (!covGroupLookups.allAvailEffAtMost(covEffDate)) {
        reportIncompatibility(covGroupId, covGroupLookups, covPatId, covLookups, errorCovGroups);
      }
      else {
        // Copy CoveragePatternGroup lookups into it.
        if (covGroupLookups.size() == 1) {
          UpgraderLogger.debug("  Copying single availability lookup from CoveragePatternGroup " + covGroupId);
          List<PLXMLNode> covLookupNodes = extractLookupNodes(covRootNode, COV_LOOKUP_NAMES);
          // Holds because covLookups was built from these same nodes and is a singleton.
          assert covLookupNodes.size() == 1;
          PLXMLNode covLookupNode = covLookupNodes.get(0);
          // The start date is not copied, so the pattern keeps its own start, which is already on
          // or after the group's. Group values are written into the pattern lookup, adding any
          // element it lacks, and null group values leave it as it is.
          copyFieldsToNode(covLookupNode, covGroupLookups.get(0));
          return true;
        }
        else {
          // Several group lookups cannot be folded into the pattern's one lookup, so this case is
          // reported instead.
          reportIncompatibility(covGroupId, covGroupLookups, covPatId, covLookups, errorCovGroups);
        }
      }
    }
    else {
      // Identical lookup sets need no change; the state-by-state path only applies when each
      // pattern lookup has its own state and the group covers all of them.
      if (!covGroupLookups.identicalTo(covLookups)) {
        // Do the CoveragePattern lookups have mutually exclusive states that are a subset of the group's states?
        // If so, we will make them at least as restrictive as the coverage group.
        if (covLookups.hasSubsetStates(covGroupLookups)) {
          // makeCovLookupsSpecificEnough throws IllegalStateException when a string value
          // conflicts with the group's, which is reported here instead of stopping the run.
          try {
            int numLookupsModified = makeCovLookupsSpecificEnough(covRootNode, covLookups, covGroupLookups);
            if (numLookupsModified > 0) {
              UpgraderLogger.debug("  Modified " + numLookupsModified + " per-state availability lookup(s).");
              return true;
            }
          }
          catch (IllegalStateException ex) {
            reportIncompatibility(covGroupId, covGroupLookups, covPatId, covLookups, errorCovGroups);
          }
        }
        else {
          reportIncompatibility(covGroupId, covGroupLookups, covPatId, covLookups, errorCovGroups);
        }
      }
    }

    return false;
  }

  /**
   * The underwriting company is always written under UWCompanyCode, whichever element it was read
   * from.
   */
  private void copyFieldsToNode(PLXMLNode lookupNode, AvailRec availRec) {
    copyDateField(lookupNode, END_EFFECTIVE_DATE_ELT_NAME, availRec._endDate);
    copyStringField(lookupNode, STATE_ELT_NAME, availRec._state);
    copyStringField(lookupNode, UWCOMPANY_CODE_ELT_NAME, availRec._uwCompany);
    copyStringField(lookupNode, VEHICLE_TYPE_ELT_NAME, availRec._vehType);
  }

  /**
   * The existing element is looked up in the lookup's namespace, while a missing one is added
   * through setChildValue.
   */
  private void copyStringField(PLXMLNode lookupNode, String elementName, String value) {
    PLXMLNode element = lookupNode.getChildElement(new QName(lookupNode.getQName().getNamespaceURI(), elementName));
    if (element != null) {
      if (value != null) {
        element.setText(value);
      }
    }
    else if (value != null) {
      setChildValue(lookupNode, elementName, value);
    }
  }

  /**
   * Same rule as copyStringField, with the date written in DATE_FORMAT's layout.
   */
  private void copyDateField(PLXMLNode lookupNode, String elementName, Date value) {
    PLXMLNode element = lookupNode.getChildElement(new QName(lookupNode.getQName().getNamespaceURI(), elementName));
    if (element != null) {
      if (value != null) {
        element.setText(DATE_FORMAT.format(value));
      }
    }
    else if (value != null) {
      setChildValue(lookupNode, elementName, DATE_FORMAT.format(value));
    }
  }

  /**
   * This method makes each coveragePattern's lookups specific enough to be compatible
   * with the lookups from the coverageGroup (by comparing each covPat lookup to the
   * coverage group lookup with the same state field value and modifying that actual
   * covPat lookup, if necessary).
   *
   * This method assumes that covPatLookups and covGroupLookups are lists of lookups
   * with distinct values in their state fields, and that all lookups are in term of
   * granularity of state.
   *
   * @return the number of lookups that were modified
   */
  private int makeCovLookupsSpecificEnough(final PLXMLNode covRootNode, AvailRecs covLookups, AvailRecs covGroupLookups) {
    List<PLXMLNode> covLookupNodes = extractLookupNodes(covRootNode, COV_LOOKUP_NAMES);
    int modCnt = 0;
    for (PLXMLNode covLookupNode : covLookupNodes) {
      // Records are matched to their node by state, since each state occurs only once in both
      // lists.
      String state = getChildValue(covLookupNode, "State");
      assert state != null : "Expected CoveragePattern lookup to have non-null state";
      AvailRec covLookup = covLookups.getLookupForState(state);
      assert covLookup != null : "Expected CoveragePattern lookup for state " + state;
      AvailRec covGrpLookup = covGroupLookups.getLookupForState(state);
      assert covGrpLookup != null : "Expected CoveragePatternGroup lookup for state " + state;
      assert covLookup._avail && covGrpLookup._avail;
      assert covLookup._state.equals(covGrpLookup._state);

      boolean mod = false;
      // The call comes before "|| mod" so every field is adjusted even after an earlier one
      // already changed; the other order would skip later calls once mod was true.
      mod = makeDateLater(covLookupNode, START_EFFECTIVE_DATE_ELT_NAME, covLookup._effDate, covGrpLookup._effDate) || mod;
      mod = makeDateEarlier(covLookupNode, END_EFFECTIVE_DATE_ELT_NAME, covLookup._endDate, covGrpLookup._endDate) || mod;
      mod = makeStringSpecificEnough(covLookupNode, VEHICLE_TYPE_ELT_NAME, covLookup._vehType, covGrpLookup._vehType) || mod;
      mod = makeStringSpecificEnough(covLookupNode, UWCOMPANY_CODE_ELT_NAME, covLookup._uwCompany, covGrpLookup._uwCompany) || mod;
      if (mod) {
        modCnt++;
      }
    }
    return modCnt;
  }

  /**
   * Moves the pattern's start forward to the group's when the pattern has no start or starts
   * earlier; a pattern with no start and a group starting at G ends up starting at G.
   */
  private static boolean makeDateLater(PLXMLNode covLookupNode, final String eltName, final Date covVal, final Date covGrpVal) {
    if (covGrpVal != null && (covVal == null || covVal.before(covGrpVal))) {
      setChildValue(covLookupNode, eltName, DATE_FORMAT.format(covGrpVal));
      return true;
    }
    return false;
  }

  /**
   * Pulls the pattern's end back to the group's when the pattern has no end or ends later.
   */
  private static boolean makeDateEarlier(PLXMLNode covLookupNode, final String eltName, final Date covVal, final Date covGrpVal) {
    if (covGrpVal != null && (covVal == null || covVal.after(covGrpVal))) {
      setChildValue(covLookupNode, eltName, DATE_FORMAT.format(covGrpVal));
      return true;
    }
    return false;
  }

  /**
   * A missing pattern value takes the group's value, a pattern value with no group value is
   * already narrower and is kept, and two different set values cannot be reconciled.
   */
  private static boolean makeStringSpecificEnough(PLXMLNode covLookupNode, final String eltName, final String covVal, final String covGrpVal) {
    if (!ObjectUtils.equals(covVal, covGrpVal)) {
      if (covVal == null) {
        setChildValue(covLookupNode, eltName, covGrpVal);
        return true;
      }
      else if (covGrpVal != null) {
        // Incompatible requirements.
        throw new IllegalStateException();
      }
    }
    return false;
  }

  /**
   * Logs both lookup lists and records the group id so the final pass leaves that group's file
   * unchanged; a group reported by several patterns is stored once.
   */
  private void reportIncompatibility(final String covGroupId, AvailRecs covGroupLookups, final String covPatId,
                                     AvailRecs covLookups, Set<String> errorCovGroups) {
    UpgraderLogger.error("CoveragePatternGroup lookups cannot be merged down to one of its contained CoveragePatterns automatically.");
    UpgraderLogger.error(">> " + covGroupId + " Availability Lookups:");
    covGroupLookups.logAsErrors();
    UpgraderLogger.error(">> " + covPatId + " Availability Lookups:");
    covLookups.logAsErrors();
    errorCovGroups.add(covGroupId);
  }

  /**
   * Modify all coveragepatterngroups .XML files to delete the following nodes:
   * AvailabilityScript, LookupTableName, and all xxxLookup elements.
   */
  private void removeAttributesFromCoveragePatternGroups(final File productModelDir, final Set<String> errorCovGroups) {

    File coverageDir = new File(productModelDir, "coveragepatterngroups");

    for (File file : coverageDir.listFiles()) {
      PLXMLNode rootNode = _parser.parseFile(file);
      // The root's namespace is used to build the names of the elements to find and remove.
      final String namespaceURI = rootNode.getQName().getNamespaceURI();
      PLXMLNode cpgNode = rootNode.getChildElement(new QName(namespaceURI, "CoveragePatternGroup"));

      String cpgId = getPublicId(cpgNode);
      // A failed group keeps its script and lookups so they can be moved by hand; its file is not
      // rewritten.
      if (errorCovGroups.contains(cpgId)) {
        UpgraderLogger.error("NOT upgrading CoveragePatternGroup " + cpgId);
      }
      else {
        UpgraderLogger.debug("Upgrading CoveragePatternGroup " + cpgId);
        cpgNode.removeChildElement(new QName(namespaceURI, AVAILABILITY_SCRIPT_ELT_NAME));
        cpgNode.removeChildElement(new QName(namespaceURI, LOOKUP_TABLE_NAME_ELT_NAME));

        // The lookups are children of the root, not of the CoveragePatternGroup element, so the
        // root's children are scanned.
        Iterator<? extends PLXMLNode> it = rootNode.getChildren().iterator();
        while (it.hasNext()) {
          PLXMLNode childNode = it.next();
          String childEltName = childNode.getElementName();
          if (COV_GROUP_LOOKUP_NAMES.contains(childEltName)) {
            it.remove();
          }
        }

        // Every group not marked failed is rewritten, even if nothing was found to remove.
        writeNodeToFile(rootNode, file);
      }
    }

  }


  /**
   * Returns null when the element is absent, which AvailRec reads as "no limit".
   */
  private static String getChildValue(final PLXMLNode node, final String elementName) {
    PLXMLNode elt = node.getChildElement(new QName(node.getQName().getNamespaceURI(), elementName));
    return elt == null ? null : elt.getText();
  }

  /**
   * The child is found by its plain name and appended at the end when missing, then its text is
   * replaced.
   */
  private static void setChildValue(PLXMLNode node, final String elementName, final String nodeValue) {
    PLXMLNode elt = node.getChildElement(elementName);
    if (elt == null) {
      elt = new PLXMLNode(elementName);
      node.addChild(elt);
    }
    elt.setText(nodeValue);
  }

  private static Date getChildDateValue(final PLXMLNode node, final String elementName) throws ParseException {
    String val = getChildValue(node, elementName);
    return val == null ? null : DATE_FORMAT.parse(val);
  }

  private PLXMLNode getAvailabilityScript(PLXMLNode node) {
    return (PLXMLNode) node.getChildElement(AVAILABILITY_SCRIPT_ELT_NAME);
  }

  /**
   * A null script, "true" in any case, or "return true" after trimming all mean the script places
   * no limit; any other text restricts availability.
   */
  private static boolean restrictsAvailability(String availScript) {
    return availScript != null && !availScript.equalsIgnoreCase("true") && !availScript.trim().equalsIgnoreCase("return true");
  }
}
