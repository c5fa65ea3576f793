/*
 * Builds a filter for each entity that picks out GenericCovTermPattern elements whose
 * coverageColumn names a datetime column of that entity. parseDateColumnsFromEntities scans the
 * .eti and .etx files in one metadata directory and keeps the entities that implement Coverage,
 * PolicyCondition or Exclusion. For each kept entity it gathers the datetime column names and maps
 * the entity name to a filter holding them. apply is the ElementFilter test run against single XML
 * nodes.
 */
package com.elnovio.tools.upgrade2.diamond.datefilters;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.tools.upgrade2.config.XmlUtil;
import com.elnovio.tools.upgrade2.diamond.NormalizeDateFormatsPatternUpgradeStep;

import gw.xml.parser2.PLXMLNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class GenericCovTermPatternDateFilter implements NormalizeDateFormatsPatternUpgradeStep.ElementFilter {

  private static final ImmutableSet<String> CLAUSE_TYPES = ImmutableSet.of("Coverage", "PolicyCondition", "Exclusion");
  public static final String IMPLEMENTS_ENTITY = "implementsEntity";
  private static final String NAME_ATTRIBUTE = "name";
  private static final String TYPE_ATTRIBUTE = "type";
  private static final String DATETIME_TYPE = "datetime";
  private static final String COLUMN_ELEMENT = "column";
  private final Set<String> _dateColumns;

  public static Map<String, GenericCovTermPatternDateFilter> parseDateColumnsFromEntities(TDirectory metadataDirectory) throws TIoException {
    final Map<String, GenericCovTermPatternDateFilter> dateColumnsByClause = Maps.newHashMap();
    // Files with any other extension are skipped without being parsed.
    final List<TFile> files = metadataDirectory.list().files();
    for (TFile file : files) {
      String extension = file.extname();
      if (!"eti".equals(extension) && !"etx".equals(extension)) {
        continue;
      }
      PLXMLNode xml = XmlUtil.parseXml(file);
      // The key is the root's entity attribute. If two files declare the same entity, the later
      // put replaces the earlier filter, so their date columns are not merged.
      final String entityName = xml.getAttributeValue("entity");
      if (isAClauseEntity(xml)) {
        final Set<String> dateColumns = collectDateColumns(xml);
        // Entities with no datetime columns get no entry, so a lookup for them returns null rather
        // than an empty filter.
        if (!dateColumns.isEmpty()) {
          dateColumnsByClause.put(entityName, new GenericCovTermPatternDateFilter(dateColumns));
        }
      }
    }
    return dateColumnsByClause;
  }

  /**
   * Looks only at direct children. For example, <column name="EffDate" type="datetime"/> adds
   * EffDate, while a column with type "date" or a non-column element is ignored; both comparisons
   * are case-sensitive.
   */
  private static Set<String> collectDateColumns(PLXMLNode xml) {
    Set<String> dateColumns = Sets.newHashSet();
    for (PLXMLNode child : xml.getChildren()) {
      String elementName = child.getElementName();
      String columnName = child.getAttributeValue(NAME_ATTRIBUTE);
      String typeAttribute = child.getAttributeValue(TYPE_ATTRIBUTE);

      if (COLUMN_ELEMENT.equals(elementName) && DATETIME_TYPE.equals(typeAttribute)) {
        dateColumns.add(columnName);
      }
    }
    return dateColumns;
  }

  /**
   * Returns true at the first implementsEntity child whose name attribute is one of the three
   * clause types; an entity with no such child is not a clause.
   */
  private static boolean isAClauseEntity(PLXMLNode xml) {
    for (PLXMLNode child : xml.getChildren()) {
      String elementName = child.getElementName();
      String implementingClass = child.getAttributeValue(NAME_ATTRIBUTE);

      if (IMPLEMENTS_ENTITY.equals(elementName) && CLAUSE_TYPES.contains(implementingClass))
        return true;
    }
    return false;
  }

  public GenericCovTermPatternDateFilter(Set<String> dateColumns) {
    _dateColumns = dateColumns;
  }

  @Override
  public String getElementName() {
    return "GenericCovTermPattern";
  }

  @Override
  public boolean apply(PLXMLNode node) {
    // The element name is matched ignoring case, and a match also needs the coverageColumn to be
    // one of this entity's datetime columns.
    if (!getElementName().equalsIgnoreCase(node.getElementName())) {
      return false;
    }
    return _dateColumns.contains(node.getAttributeValue("coverageColumn"));
  }
}
