/*
 * Builds ISOCoverageCodeMap.csv under config/iso by joining three inputs: the PolicyType and
 * CoverageType typelists, which give each policy type's coverage types and each coverage type's
 * subtypes, and TypeCodeMap.xml, which gives the ISO alias of each code. Modules are visited in
 * reverse, and each visit reads whichever of the three files that module holds, replacing earlier
 * reads, so later modules win. The file is written in the module named "cc" once all three inputs
 * are known, and again in the configuration module if it supplied any input. The configuration
 * module must come last; any module after it raises UpgradeException.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.google.common.collect.Lists;
import com.elnovio.commons.util.CottaUtil;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputProcessor;

public class ISOCoverageCodeMapConfigUpgraderStep extends ConfigUpgraderStep {

  private static final String ISOCOVERAGE_CODE_MAP_FILE_NAME = "ISOCoverageCodeMap.csv";

  public static class UpgradeException extends Exception {
    public UpgradeException(String message) {
      super(message);
    }

    public UpgradeException(String s, Throwable throwable) {
      super(s, throwable);
    }
  }
  private static class ISOMapping {

    private String _ccCode;

    private String _isoCode;

    private ISOMapping(String ccCode, String isoCode) {
      _ccCode = ccCode;
      _isoCode = isoCode;
    }

    public String getCCCode() {
      return _ccCode;
    }

    public String getISOCode() {
      return _isoCode;
    }
  }

  static final TPath NEW_TYPE_CODE_MAP_PATH = TPath.parse("config/iso/ISOCoverageCodeMap.csv");
  private static final TPath OLD_TYPE_CODE_MAP_PATH = TPath.parse("config/iso/TypeCodeMap.xml");
  private static final TPath POLICY_TYPE_PATH = TPath.parse("config/extensions/PolicyType.ttx");
  private static final TPath COVERAGE_TYPE_PATH = TPath.parse("config/extensions/CoverageType.ttx");

  private static final String TYPECODE_ELEMENT_NAME = "typecode";
  private static final String CATEGORY_ELEMENT_NAME = "category";
  private static final QName TYPELIST_ELEMENT_NAME = new QName("typelist");
  private static final QName MAPPING_ELEMENT_NAME = new QName("mapping");

  /**
   * Set once the configuration module has been handled, so that any later module call fails and
   * the configuration module is guaranteed to be the final writer.
   */
  private boolean _configurationModuleProcessed = false;

  /**
   * Keys are policy type codes, matched case-insensitively, and values are the coverage type codes
   * listed as their categories; null until some module provides PolicyType.ttx.
   */
  private Map<String, List<String>> _ccCoverageTypesByPolicyType = null;

  private Map<String, List<String>> _ccCoverageSubypesByCoverageType = null;

  /**
   * Root of the most recently read TypeCodeMap.xml; the three ISO maps below are rebuilt from it
   * by initializeMaps before each write.
   */
  private XMLNode _typeCodeMap = null;

  /**
   * Keyed by the claim-side typecode, case-insensitively, so "Auto" and "auto" find the same
   * mapping.
   */
  private Map<String, ISOMapping> _isoPolicyTypeByCCPolicyType = null;

  private Map<String, ISOMapping> _isoCoverageTypeByCCCoverageType = null;

  private Map<String, ISOMapping> _isoLossTypeByCCCoverageSubtype = null;

  public String getDescription() {
    return "Creates an initial " + ISOCOVERAGE_CODE_MAP_FILE_NAME + " file from the ISO TypeCodeMap.xml file";
  }

  /**
   * Reverse order is what lets executeOnModule expect the configuration module to be visited last.
   */
  public boolean isProcessModulesInReverse() {
    return true;
  }

  public void executeOnModule(TDirectory module) throws Exception {
    // Reading comes before any write, so this module's own files already count in the availability
    // checks below.
    boolean atLeastOneFileRead = readInputFiles(module);

    // The base module writes as soon as all three inputs exist, even if it contributed only some
    // of them itself.
    if (isBaseModule(module) && allInputFilesAreAvailable()) {
      writeNewTypeCodeMap(module);
    }

    if (IAppConfig.IS_CONFIGURATION.apply(module)) {
      // Example: if "cc" supplied all three files and configuration supplies only
      // CoverageType.ttx, the CSV is written again in configuration from the merged inputs.
      if (atLeastOneFileRead && allInputFilesAreAvailable()) {
        // If we've read anything in the configuration module, write the new file
        writeNewTypeCodeMap(module);
      }
      _configurationModuleProcessed = true;
    } else if (_configurationModuleProcessed) {
      // Modules are processed in reverse so make sure we are not after the configuration module
      throw new UpgradeException("Expected to process configuration module last, but module " + module + " is being processed after configuration module");
    }
  }

  private boolean isBaseModule(TDirectory module) {
    return module.name().equals("cc");
  }

  /**
   * A field is replaced only when this module has that file, so inputs missing here keep the
   * values from earlier modules; returns true if any of the three files was found.
   */
  private boolean readInputFiles(TDirectory module) throws UpgradeException {
    boolean atLeastOneFileRead = false;

    Map<String, List<String>> coverageTypesByPolicyType = parseTypeList(module, POLICY_TYPE_PATH, "CoverageType");
    if (coverageTypesByPolicyType != null) {
      _ccCoverageTypesByPolicyType = coverageTypesByPolicyType;
      atLeastOneFileRead = true;
    }

    Map<String, List<String>> coverageSubtypesByCoverageType = parseTypeList(module, COVERAGE_TYPE_PATH, "CoverageSubtype");
    if (coverageSubtypesByCoverageType != null) {
      _ccCoverageSubypesByCoverageType = coverageSubtypesByCoverageType;
      atLeastOneFileRead = true;
    }

    XMLNode typeCodeMap = parseXMLFile(module, OLD_TYPE_CODE_MAP_PATH);
    if (typeCodeMap != null) {
      _typeCodeMap = typeCodeMap;
      atLeastOneFileRead = true;
    }

    return atLeastOneFileRead;
  }

  /**
   * Returns null when the file is absent, so the caller keeps its earlier value. Otherwise each
   * non-commented typecode element becomes a key mapped to the codes of its category children
   * whose typelist attribute equals category, ignoring case; a typecode with no such children maps
   * to an empty list. Children are looked up in the root element's namespace.
   */
  private Map<String, List<String>> parseTypeList(TDirectory module, TPath path, String category) throws UpgradeException {
    CaseInsensitiveHashMap<String, List<String>> result = null;

    XMLNode typelist = parseXMLFile(module, path);
    if (typelist != null) {
      result = new CaseInsensitiveHashMap<String, List<String>>();
      String namespaceURI = typelist.getQName().getNamespaceURI();
      for (XMLNode typeCode : getChildrenWithName(typelist, new QName(namespaceURI, TYPECODE_ELEMENT_NAME))) {
        String key = typeCode.getAttributeValue("code");

        List<String> values = new ArrayList<String>();
        result.put(key, values);

        for (XMLNode categoryNode : getChildrenWithName(typeCode, new QName(namespaceURI, CATEGORY_ELEMENT_NAME))) {
          if (category.equalsIgnoreCase(categoryNode.getAttributeValue("typelist"))) {
            values.add(categoryNode.getAttributeValue("code"));
          }
        }
      }
    }
    return result;
  }

  /**
   * An absent file yields null rather than an error; a parse failure is wrapped in
   * UpgradeException naming the file.
   */
  private XMLNode parseXMLFile(TDirectory module, TPath path) throws UpgradeException {
    TFile file = module.file(path);
    if (file.exists()) {
      try {
        return CottaUtil.parseXMLNode(new SimpleXMLNodeFactory(), file, true, null);
      } catch (Exception e) {
        throw new UpgradeException("Could not parse XML file " + file, e);
      }
    } else {
      return null;
    }
  }

  private boolean allInputFilesAreAvailable() {
    return _ccCoverageTypesByPolicyType != null
        && _ccCoverageSubypesByCoverageType != null
        && _typeCodeMap != null;
  }

  /**
   * Overwrites the CSV in the given module, grouping rows by policy type in case-insensitive order
   * of the claim-side code.
   */
  private void writeNewTypeCodeMap(TDirectory module) throws UpgradeException {
    initializeMaps();

    try {
      module.file(NEW_TYPE_CODE_MAP_PATH).write(new OutputProcessor() {
        public void process(OutputManager outputManager) throws IOException {
          BufferedWriter writer = outputManager.bufferedWriter();

          // Only policy types that appear in TypeCodeMap.xml are written; typelist entries without
          // an ISO mapping produce no rows.
          Set<String> policyTypeSet = _isoPolicyTypeByCCPolicyType.keySet();
          String[] policyTypes = policyTypeSet.toArray(new String[policyTypeSet.size()]);
          Arrays.sort(policyTypes, String.CASE_INSENSITIVE_ORDER);

          for (String policyType : policyTypes) {
            writeMappingsForPolicyType(writer, _isoPolicyTypeByCCPolicyType.get(policyType));
          }
        }
      });
    } catch (TIoException e) {
      throw new UpgradeException("Error writing to file " + NEW_TYPE_CODE_MAP_PATH, e);
    }
  }

  /**
   * Rebuilt on every write so the maps reflect the latest TypeCodeMap.xml read, which may come
   * from a later module than the first write.
   */
  private void initializeMaps() throws UpgradeException {
    _isoPolicyTypeByCCPolicyType = getTypeCodeMapping(_typeCodeMap, "PolicyType");
    _isoCoverageTypeByCCCoverageType = getTypeCodeMapping(_typeCodeMap, "CoverageType");
    _isoLossTypeByCCCoverageSubtype = getTypeCodeMapping(_typeCodeMap, "CoverageSubtype");
  }

  /**
   * Collects the mapping children of every typelist element whose name attribute matches, ignoring
   * case, using the typecode attribute as key and the alias attribute as ISO code; a later
   * duplicate typecode replaces an earlier one.
   */
  private Map<String, ISOMapping> getTypeCodeMapping(XMLNode typeCodeMap, String typeListName) {
    Map<String, ISOMapping> result = new CaseInsensitiveHashMap<String, ISOMapping>();
    for (XMLNode typeList : getChildrenWithName(typeCodeMap, TYPELIST_ELEMENT_NAME)) {
      if (typeListName.equalsIgnoreCase(typeList.getAttributeValue("name"))) {
        for (XMLNode mapping : getChildrenWithName(typeList, MAPPING_ELEMENT_NAME)) {
          String ccCode = mapping.getAttributeValue("typecode");
          String isoCode = mapping.getAttributeValue("alias");
          result.put(ccCode, new ISOMapping(ccCode, isoCode));
        }
      }
    }

    return result;
  }

  /**
   * Children the XML node reports as commented are dropped, so commented-out entries in any input
   * file are ignored everywhere.
   */
  private List<XMLNode> getChildrenWithName(XMLNode typeCodeMap, QName name) {
    List<XMLNode> allChildren = typeCodeMap.getChildList(name);

    List<XMLNode> nonCommentedOutChildren = Lists.newArrayList();
    for (XMLNode child : allChildren) {
      if (!child.isCommented()) {
        nonCommentedOutChildren.add(child);
      }
    }
    return nonCommentedOutChildren;
  }

  /**
   * Coverage types that have no ISO mapping are skipped. The sort reorders the stored list in
   * place.
   */
  private void writeMappingsForPolicyType(BufferedWriter writer, ISOMapping policyType) throws IOException {
    List<String> coverageTypes = _ccCoverageTypesByPolicyType.get(policyType.getCCCode());
    if (coverageTypes != null) {
      Collections.sort(coverageTypes, String.CASE_INSENSITIVE_ORDER);
      for (String coverageType : coverageTypes) {
        if (_isoCoverageTypeByCCCoverageType.containsKey(coverageType)) {
          writeMappingsForCoverageType(writer, policyType, _isoCoverageTypeByCCCoverageType.get(coverageType));
        }
      }
    } else {
      // Reached when the policy type has an ISO mapping but is missing from PolicyType.ttx.
      UpgraderLogger.warn("Policy type " + policyType._ccCode +
          " has no associated coverage types so it will not be added to " + ISOCOVERAGE_CODE_MAP_FILE_NAME);
    }
  }

  /**
   * Writes one CSV row per coverage subtype that has an ISO mapping; a coverage type missing from
   * CoverageType.ttx produces no rows and no warning.
   */
  private void writeMappingsForCoverageType(BufferedWriter writer, ISOMapping policyType, ISOMapping coverageType) throws IOException {
    List<String> coverageSubtypes = _ccCoverageSubypesByCoverageType.get(coverageType.getCCCode());
    if (coverageSubtypes == null) {
      return;
    }

    Collections.sort(coverageSubtypes, String.CASE_INSENSITIVE_ORDER);

    for (String coverageSubtypeCode : coverageSubtypes) {
      if (_isoLossTypeByCCCoverageSubtype.containsKey(coverageSubtypeCode)) {
        ISOMapping coverageSubtype = _isoLossTypeByCCCoverageSubtype.get(coverageSubtypeCode);
        // Example: claim codes P, C and S with ISO codes p, c and s produce the row
        // "P,,C,S,p,c,s".
        String line = policyType.getCCCode() + "," +
            // second column is always left empty
            "," +
            coverageType.getCCCode() + "," +
            coverageSubtype.getCCCode() + "," +
            policyType.getISOCode() + "," +
            coverageType.getISOCode() + "," +
            coverageSubtype.getISOCode();

        writer.write(line);
        writer.newLine();
      }
    }
  }

}
