/*
 * Accepts GenericCovTermSelection elements whose covTermCode names a date cov term of the coverage
 * that encloses them. extractDatePatterns turns one clause pattern into a map from the clause's
 * public-id to the public-ids of its CovTerms children that a GenericCovTermPatternDateFilter
 * accepts. Such a map is passed to the constructor, and apply looks up each selection's coverage
 * code in it.
 */
package com.elnovio.tools.upgrade2.diamond.datefilters;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.tools.upgrade2.diamond.NormalizeDateFormatsPatternUpgradeStep;

import gw.xml.parser2.PLXMLNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

public class GenericCovTermSelectionDateFilter implements NormalizeDateFormatsPatternUpgradeStep.ElementFilter {

  private final Map<String, Set<String>> _datePatternMap;

  public static Map<String, Set<String>> extractDatePatterns(PLXMLNode clausePattern, GenericCovTermPatternDateFilter patternFilter) {
    Preconditions.checkNotNull(clausePattern, "Clause pattern cannot be null");
    Set<String> datePatterns = Sets.newHashSet();
    // Returns an empty map both when there is no CovTerms child and when no term passes the
    // filter.
    final PLXMLNode covTerms = clausePattern.getChildElement(new QName("CovTerms"));
    if (covTerms == null) {
      return Maps.newHashMap();
    }
    final List<PLXMLNode> clauseTermPatterns = covTerms.getChildren();
    // The pattern filter serves as the predicate; matching terms that have no public-id are
    // skipped.
    for (PLXMLNode node : Iterables.filter(clauseTermPatterns, patternFilter)) {
      final String publicId = node.getAttributeValue("public-id");
      if (publicId != null) {
        datePatterns.add(publicId);
      }
    }
    if (datePatterns.isEmpty()) {
      return Maps.newHashMap();
    }
    final Map<String, Set<String>> datePatternsByCoverage = Maps.newHashMap();
    // Keyed by the clause's own public-id, which apply later compares with a selection's
    // coverageCode.
    datePatternsByCoverage.put(clausePattern.getAttributeValue("public-id"), datePatterns);
    return datePatternsByCoverage;
  }

  public GenericCovTermSelectionDateFilter(Map<String, Set<String>> datePatternMap) {
    _datePatternMap = datePatternMap;
  }

  @Override
  public String getElementName() {
    return "GenericCovTermSelection";
  }

  @Override
  public boolean apply(PLXMLNode covTermSelection) {
    if (!getElementName().equals(covTermSelection.getElementName())) {
      return false;
    }
    // The coverage code is read from the grandparent element, so the selection is expected to sit
    // two levels below the element carrying coverageCode.
    String parentCoverageCode = covTermSelection.getParent().getParent().getAttributeValue("coverageCode");
    Set<String> dateCovTerms = _datePatternMap.get(parentCoverageCode);
    if (dateCovTerms != null) {
      String referencedCovTerm = covTermSelection.getAttributeValue("covTermCode");
      return dateCovTerms.contains(referencedCovTerm);
    }
    return false;
  }
}
