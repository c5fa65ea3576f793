/*
 * Converts one v7 aggregate-limit-used XML tree into the v8 layout. Each LimitUsedDef is rebuilt
 * with its policy types, a single v8 calctype and a calculation-criteria default, which is derived
 * from the active cost types it leaves out. Callers must set a CostTypeProvider and an
 * AggLimitCalcCriteriaManager, call upgrade, and then read getUpgradedRootNode. Criteria
 * definitions are collected while the LUDs are processed. Their generated codes are handed to the
 * criteria manager at the end. A repeated policy type, or mixed calctypes in one LUD, aborts the
 * upgrade with an unchecked exception.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

public class AgglimitConfigUpgrader {
  private static final String EXCLUSION_CRITERIA = "ExclusionCriteria";
  private static final String EXCLUDE_COST_TYPE = "excludeCostType";
  private static final String AGG_LIMIT_CALCULATION_CRITERIA_DEFINITION = "AggLimitCalcCriteriaDefinition";
  private static final String AGG_LIMIT_CALCULATION_CRITERIA_DEFAULT = "aggLimitCalculationCriteriaDefault";
  private static final String AGG_LIMIT_COST_TYPE = "AggLimitCostType";
  private static final String AGG_LIMIT_POLICY_TYPE = "AggLimitPolicyType";
  private static final String LIMIT_USED_DEF = "LimitUsedDef";
  private static final String CALCTYPE = "calctype";
  private static final String AGG_LIMIT_CALC_TYPE = "AggLimitCalcTypeDefault";
  private static final String AGGREGATELIMITUSED_CONFIG_XSD = "aggregatelimitused-config.xsd";
  private static final String AGGREGATE_LIMIT_USED_CONFIG = "AggregateLimitUsedConfig";
  private static final String NAMESPACE_ATTRIBUTE = "xmlns:xsi";
  private static final String NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";
  private static final String XSD_ATTRIBUTE = "xsi:noNamespaceSchemaLocation";
  private PLXMLNode v7root;
  private PLXMLNode v8root;
  /**
   * Criteria definitions in creation order, starting with the built-in all entry. upgrade copies
   * them into the output ahead of AggLimitCalcTypeDefault.
   */
  private List<PLXMLNode> aggLimitCalculationCriteriaDefinitions = Lists.newArrayList();
  /**
   * Counter behind the generated codes alcc1, alcc2 and so on. It advances only when a new
   * criteria node is created, not when a cached node is reused.
   */
  private int _calcCriteriaNumber = 1;
  /**
   * Holds only the generated criteria codes; the built-in all code is never added here.
   */
  private Set<String> additionalCalcTypesToPublish = Sets.newHashSet();
  private CostTypeProvider costTypeProvider;
  private AggLimitCalcCriteriaManager aggLimitCalcCriteriaManager;
  /**
   * Taken from the provider at the start of upgrade. Each LUD's excluded types are this set minus
   * the cost types that LUD lists.
   */
  private Set<String> activeCostTypes;
  /**
   * Distinct v7 calctypes across all LUDs, used to choose the document-wide default.
   */
  private Set<String> calcTypesUsedByConfigFile = Sets.newHashSet();
  /**
   * Policy codes from every LUD processed so far, so a code may appear only once in the whole
   * file, even within a single LUD.
   */
  private Set<String> policyTypesSeen = Sets.newHashSet();

  public AgglimitConfigUpgrader(PLXMLNode root) {
    Preconditions.checkNotNull(root, "root element of v7 config must not be null");
    v7root = root;
  }

  public void setCostTypeProvider(CostTypeProvider costTypeProvider) {
    this.costTypeProvider = costTypeProvider;
  }

  public void setAggLimitCalcCriteriaManager(AggLimitCalcCriteriaManager aggLimitCalcCriteriaManager) {
    this.aggLimitCalcCriteriaManager = aggLimitCalcCriteriaManager;
  }

  private PLXMLNode createPlainXmlNode(String elementName) {
    return BasicXMLNodeFactory.INSTANCE.createNode(new QName(elementName), null, null);
  }

  /**
   * Builds the output in a fixed order. First come the root and an empty AggLimitCalcTypeDefault
   * child. Then one converted LUD is appended per v7 LimitUsedDef. Last, each collected definition
   * is inserted before the calc type node, giving the child order definitions, calc type default,
   * LUDs. The definitions can only be placed after the LUD loop, because processing the LUDs is
   * what creates them.
   */
  public void upgrade() {
    Preconditions.checkNotNull(costTypeProvider,
        "costTypeProvider of AggLimitConfigUpgrader must not be null; call setter first");
    Preconditions.checkNotNull(aggLimitCalcCriteriaManager,
        "aggLimitCalcCriteriaManager of AggLimitConfigUpgrader must not be null; call setter first");
    activeCostTypes = costTypeProvider.getActiveCostTypes();
    v8root = createPlainXmlNode(AGGREGATE_LIMIT_USED_CONFIG);
    v8root.setAttributeValue(NAMESPACE_ATTRIBUTE, NAMESPACE_URI);
    v8root.setAttributeValue(XSD_ATTRIBUTE, AGGREGATELIMITUSED_CONFIG_XSD);
    PLXMLNode allCriteria = createPlainXmlNode(AGG_LIMIT_CALCULATION_CRITERIA_DEFINITION);
    allCriteria.setAttributeValue("code", "all");
    allCriteria.setAttributeValue("default", "true");
    aggLimitCalculationCriteriaDefinitions.add(allCriteria);
    PLXMLNode aggLimitCalcTypeNode = createPlainXmlNode(AGG_LIMIT_CALC_TYPE);
    v8root.addChild(aggLimitCalcTypeNode);
    for (PLXMLNode v7lud : v7root.getChildList(new QName(LIMIT_USED_DEF))) {
      PLXMLNode v8lud = processV7LUD(v7lud);
      v8root.addChild(v8lud);
    }
    for (PLXMLNode element : aggLimitCalculationCriteriaDefinitions) {
      v8root.addChildElementBefore(element, aggLimitCalcTypeNode);
    }
    // Example: if every LUD uses TotalPayments, the default is TotalPayments. If the LUDs use two
    // different calctypes, or none has a cost type, the fallback is written as
    // TotalIncurredNetPlusFutureNonErodingPayments.
    String defaultCalctype = "TotalIncurredNet"; // if no <AggLimitCostType> element, use this
    if (calcTypesUsedByConfigFile.size() == 1) { // if the config file uses a single <calctype>
      defaultCalctype = calcTypesUsedByConfigFile.iterator().next();
    }
    aggLimitCalcTypeNode.setAttributeValue("defaultCalctype", convertV7CalcTypeToV8CalcType(defaultCalctype));
    // Called even when no criteria were generated, in which case the manager receives an empty
    // set.
    aggLimitCalcCriteriaManager.publishAdditionalTypes(additionalCalcTypesToPublish);
  }

  /**
   * Converts one v7 LUD. It throws if a policy code repeats or the LUD mixes calctypes. As a side
   * effect it can add entries to the shared definition list, the criteria cache and the publish
   * set.
   */
  private PLXMLNode processV7LUD(PLXMLNode v7lud) {
    PLXMLNode v8lud = createPlainXmlNode(LIMIT_USED_DEF);
    for (PLXMLNode aggLimitPolicyType : v7lud.getChildList(new QName(AGG_LIMIT_POLICY_TYPE))) {
      String policyType = aggLimitPolicyType.getAttributeValue("code");
      if (policyTypesSeen.contains(policyType)) {
        throw new DuplicatedPolicyTypeException("policyType " + policyType
            + " is already defined in another <" + LIMIT_USED_DEF + "> element.");
      }
      policyTypesSeen.add(policyType);
      // A clone is attached, so the output tree holds its own copy of the policy type node.
      PLXMLNode clonedAggLimitPolicyTypeNode = (PLXMLNode) aggLimitPolicyType.clone();
      v8lud.addChild(clonedAggLimitPolicyTypeNode);
    }
    Set<String> seenCalcTypes = Sets.newHashSet();
    Set<String> includedCostTypes = Sets.newHashSet();
    for (PLXMLNode v7aggLimitCostTypeNode : v7lud.getChildList(new QName(AGG_LIMIT_COST_TYPE))) {
      String costTypeCode = v7aggLimitCostTypeNode.getAttributeValue("code");
      String calcType = v7aggLimitCostTypeNode.getAttributeValue(CALCTYPE);
      seenCalcTypes.add(calcType);
      calcTypesUsedByConfigFile.add(calcType);
      String v8calcType = convertV7CalcTypeToV8CalcType(calcType);
      // Rewritten for each cost type. The size check below ensures every value written is equal. A
      // LUD without any AggLimitCostType gets no calctype attribute.
      v8lud.setAttributeValue(CALCTYPE, v8calcType);
      includedCostTypes.add(costTypeCode);
    }
    if (seenCalcTypes.size() > 1) {
      throw new InconsistentCalcTypeException("Different calctypes were used in the same <" +
          LIMIT_USED_DEF +
          "> element within aggregatelimitconfig-used.xml.\n" +
          "  They are {" + StringUtils.join(seenCalcTypes, ", ") + "}.\n" +
          "  This must be corrected manually (only one is allowed) before a configuration upgrade can proceed.");
    }
    // Example: with active {claimcost, expense, legal}, a LUD listing claimcost and expense
    // excludes {legal}, while listing all three leaves nothing excluded and gives the default all.
    // A LUD with no AggLimitCostType excludes every active type.
    Set<String> excludedCostTypes = Sets.difference(activeCostTypes, includedCostTypes);
    if (excludedCostTypes.isEmpty()) {
      v8lud.setAttributeValue(AGG_LIMIT_CALCULATION_CRITERIA_DEFAULT, "all");
    } else {
      PLXMLNode aggLimitCalcCriteriaNode = createAggLimitCalculationCriteriaNode(excludedCostTypes);
      v8lud.setAttributeValue(AGG_LIMIT_CALCULATION_CRITERIA_DEFAULT,
          aggLimitCalcCriteriaNode.getAttributeValue("code"));
    }
    return v8lud;
  }

  private static final Map<String, String> v7Tov8CalcTypeMap = new ImmutableMap.Builder<String, String>()
      .put("TotalIncurredNet", "TotalIncurredNetPlusFutureNonErodingPayments")
      .put("TotalPayments", "TotalPayments")
      .put("TotalIncurredGross", "TotalIncurredGrossPlusFutureNonErodingPayments")
      .put("TotalIncurredNetMinusOpenRecoveryReserves",
          "TotalIncurredNetMinusOpenRecoveryReservesPlusFutureNonErodingPayments")
      .build();

  /**
   * Returns null for any v7 code that is not one of the four keys above.
   */
  private String convertV7CalcTypeToV8CalcType(String calcType) {
    return v7Tov8CalcTypeMap.get(calcType);
  }

  /**
   * Mapping from excluded cost types (the set of active cost types minus the ones specified in the V7 config)
   * to the PLXMLNode. There is a one-to-one mapping between AggLimitCalculationCriteriaDefinition
   * elements in v8 config and
   * the excluded cost types set. As a result, the AggLimitCalculationCriteriaDefinition can be reused for every
   * LUD if
   * the
   * set of excluded cost types is the same. This will help to reduce the size of the aggregatelimitused-config.xml.
   */
  private Map<Set<String>, PLXMLNode> excludedCostTypes2CriteriaNodeMap = Maps.newHashMap();

  /**
   * Looks up an equal set first. Two LUDs that both exclude {legal} get the same node, e.g. code
   * alcc1, and the second lookup leaves the counter unchanged. A new node gets one
   * ExclusionCriteria child per excluded type, is queued for output, and has its code queued for
   * publishing.
   */
  private PLXMLNode createAggLimitCalculationCriteriaNode(Set<String> excludedCostTypes) {
    PLXMLNode nodeFromCachedSet = excludedCostTypes2CriteriaNodeMap.get(excludedCostTypes);
    if (nodeFromCachedSet != null) {
      return nodeFromCachedSet;
    }

    PLXMLNode aggLimitCalculationCriteriaNode = createPlainXmlNode(AGG_LIMIT_CALCULATION_CRITERIA_DEFINITION);
    excludedCostTypes2CriteriaNodeMap.put(excludedCostTypes, aggLimitCalculationCriteriaNode);
    aggLimitCalculationCriteriaNode.setComment("The typekey code is defined in the"
        + " AggLimitCalcCriteria typelist");
    String code = "alcc" + (this._calcCriteriaNumber++);
    aggLimitCalculationCriteriaNode.setAttributeValue("code", code);

    for (String excludedCostType : excludedCostTypes) {
      PLXMLNode exclusionCriteriaNode = createPlainXmlNode(EXCLUSION_CRITERIA);
      exclusionCriteriaNode.setAttributeValue(EXCLUDE_COST_TYPE, excludedCostType);
      aggLimitCalculationCriteriaNode.addChild(exclusionCriteriaNode);
    }

    aggLimitCalculationCriteriaDefinitions.add(aggLimitCalculationCriteriaNode);
    additionalCalcTypesToPublish.add(code);
    return aggLimitCalculationCriteriaNode;
  }

  /**
   * Null until upgrade has run.
   */
  public PLXMLNode getUpgradedRootNode() {
    return v8root;
  }

  public static class InconsistentCalcTypeException extends RuntimeException {

    public InconsistentCalcTypeException(String message) {
      super(message);
    }
  }

  public static class DuplicatedPolicyTypeException extends RuntimeException {
    public DuplicatedPolicyTypeException(String message) {
      super(message);
    }
  }

}
