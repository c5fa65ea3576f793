/*
 * Parses each coverage pattern file, groups its cov term patterns by the coverage's subtype and
 * gives each term a numbered column of its type, reused across coverages of one subtype but never
 * shared within one coverage. The column name is inserted into the term, boolean, datetime and
 * string terms are renamed generic, and the file is rewritten in place. _coverageTables keeps the
 * per-subtype state across every file of the run, and declarations are printed only after all
 * files are done, so each subtype gets as many columns of a type as its largest single coverage
 * needs.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import com.elnovio.commons.util.MapOfLists;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Assigns a coverage column to each cov term pattern, converts boolean, datetime and string cov term
 * patterns to generic ones, and prints the entity column declarations the coverage tables need.
 */
public class AddCoverageColumnsStep extends AbstractProductModelUpgradeStep {

  public AddCoverageColumnsStep(File destProdModDir) {
    super(destProdModDir);
  }

  /**
   * Keyed by the CoverageSubtype field text; coverages lacking that field all share the null key.
   */
  private Map<String, CoverageTableInfo> _coverageTables = new HashMap<String, CoverageTableInfo>();

  public void execute() throws IOException {
    processDirectory(new File(_productModelDir, COVERAGEPATTERNS_DIR));
  }

  /**
   * Files are written with writeTo directly rather than the base helper, so an IOException ends
   * the run instead of being logged.
   */
  public void processDirectory(File coveragePatternsDir) throws IOException {
    for (File f : coveragePatternsDir.listFiles()) {
      if (f.getName().endsWith(".xml") && !f.getName().endsWith("-lookups.xml")) {
        PLXMLNode xmlNode = _parser.parseFile(f);

        processCoveragePatternFile(xmlNode);

        xmlNode.writeTo(f);
      }
    }

    // Printing must wait until every file is seen, because column counts can still grow with each
    // new coverage.
    for (CoverageTableInfo coverageTable : _coverageTables.values()) {
      coverageTable.printExtensionsXML();
    }
  }

  private void processCoveragePatternFile(PLXMLNode node) {
    // Gets or creates the table for this coverage's subtype, then assigns columns to all its
    // terms.
    CoverageInfo coverageInfo = new CoverageInfo(node);

    String coverageSubtype = coverageInfo.getCoverageSubtype();
    CoverageTableInfo tableInfo = _coverageTables.get(coverageSubtype);
    if (tableInfo == null) {
      tableInfo = new CoverageTableInfo(coverageSubtype);
      _coverageTables.put(coverageSubtype, tableInfo);
    }

    tableInfo.assignFields(coverageInfo);
  }

  private class CoverageInfo {

    private PLXMLNode _coveragePatternNode;
    private List<CovTermInfo> _covTerms = new ArrayList<CovTermInfo>();

    private CoverageInfo(PLXMLNode fileNode) {
      // Assumes the CoveragePattern element is the root's first child; the assert checks this only
      // when assertions are enabled.
      _coveragePatternNode = (PLXMLNode) fileNode.getChildren().get(0);
      assert _coveragePatternNode.getElementName().equals("CoveragePattern");

      // Cov term patterns are taken from the root's children, as siblings of the CoveragePattern
      // element, by the CovTermPattern name suffix.
      for (PLXMLNode child : (List<PLXMLNode>) fileNode.getChildren()) {
        if (child.getElementName().endsWith("CovTermPattern")) {
          _covTerms.add(new CovTermInfo(child));
        }
      }
    }

    public List<CovTermInfo> getCovTerms() {
      return _covTerms;
    }

    public String getCoverageSubtype() {
      return getFieldValue(_coveragePatternNode, "CoverageSubtype");
    }
  }

  private class CovTermInfo {

    private PLXMLNode _covTermNode;

    private CovTermInfo(PLXMLNode covTermNode) {
      _covTermNode = covTermNode;
    }

    /**
     * Maps the element name to a column type key; Option and Package terms share choice, and
     * typekey terms append their Typelist field so each typelist gets its own column series.
     */
    public String getFieldType() {
      if (_covTermNode.getElementName().equals("BooleanCovTermPattern")) {
        return "boolean";
      } else if (_covTermNode.getElementName().equals("DateTimeCovTermPattern")) {
        return "date";
      } else if (_covTermNode.getElementName().equals("DirectCovTermPattern")) {
        return "direct";
      } else if (_covTermNode.getElementName().equals("OptionCovTermPattern")) {
        return "choice";
      } else if (_covTermNode.getElementName().equals("PackageCovTermPattern")) {
        return "choice";
      } else if (_covTermNode.getElementName().equals("StringCovTermPattern")) {
        return "string";
      } else if (_covTermNode.getElementName().equals("TypekeyCovTermPattern")) {
        return "typekey." + getFieldValue(_covTermNode, "Typelist");
      } else {
        error("Unrecognized cov term pattern name " + _covTermNode.getElementName());
        return "unknown";
      }
    }

    /**
     * Inserts CoverageColumn just before the term's CoveragePattern child; a term without that
     * child gets no column element.
     */
    public void setFieldName(String fieldName) {
      PLXMLNode node = new PLXMLNode("CoverageColumn");
      node.setText(fieldName);
      for (int i = 0; i < _covTermNode.getChildren().size(); i++) {
        if (((PLXMLNode) _covTermNode.getChildren().get(i)).getElementName().equals("CoveragePattern")) {
          _covTermNode.getChildren().add(i, node);
          break;
        }
      }
    }

    /**
     * Runs after setFieldName, so the column type was already chosen from the original element
     * name.
     */
    public void convertToGenericIfAppropriate() {
      String elementName = _covTermNode.getElementName();
      if (elementName.equals("BooleanCovTermPattern") ||
          elementName.equals("DateTimeCovTermPattern") ||
          elementName.equals("StringCovTermPattern")) {
        _covTermNode.setElementName("GenericCovTermPattern");
      }
    }

  }

  private class CoverageTableInfo {

    private MapOfLists<String, CoverageTableField> _fieldsByType = new MapOfLists<String, CoverageTableField>();
    private String _coverageSubtype;

    private CoverageTableInfo(String coverageSubtype) {
      _coverageSubtype = coverageSubtype;
    }

    /**
     * usedFields is fresh for each coverage, so two terms of one coverage never share a column
     * while terms of different coverages can.
     */
    public void assignFields(CoverageInfo coverageInfo) {
      Set<CoverageTableField> usedFields = new HashSet<CoverageTableField>();
      for (CovTermInfo covTermInfo : coverageInfo.getCovTerms()) {

        CoverageTableField field = getOrCreateField(covTermInfo, usedFields);
        covTermInfo.setFieldName(field.getFieldName());
        covTermInfo.convertToGenericIfAppropriate();
      }
    }

    /**
     * Example: a first coverage with two boolean terms creates BooleanTerm1 and BooleanTerm2; a
     * second with three reuses those two and creates BooleanTerm3, numbered as list size 2 plus 1.
     */
    private CoverageTableField getOrCreateField(CovTermInfo covTermInfo, Set<CoverageTableField> usedFields) {
      String fieldType = covTermInfo.getFieldType();
      List<CoverageTableField> coverageTableFields = _fieldsByType.get(fieldType);

      if (coverageTableFields != null) {
        for (CoverageTableField field : coverageTableFields) {
          if (!usedFields.contains(field)) {
            usedFields.add(field);
            return field;
          }
        }
      }

      // If can't find the existing, build a new one.
      CoverageTableField field = new CoverageTableField(fieldType,
          coverageTableFields == null ? 1 : coverageTableFields.size() + 1);
      _fieldsByType.add(fieldType, field);
      usedFields.add(field);
      return field;
    }

    /**
     * Prints an entity element naming the subtype, with each column's typed declaration followed
     * by its availability bit column.
     */
    public void printExtensionsXML() {
      System.out.println("<entity name=\"" + _coverageSubtype + "\">");
      Map<String, List<CoverageTableField>> backingFieldsMap = _fieldsByType.getBackingMap();
      for (List<CoverageTableField> fields : backingFieldsMap.values()) {
        for (CoverageTableField field : fields) {
          System.out.println("  " + field.getColumnDeclaration());
          System.out.println("  " + field.getAvailabilityColumnDeclaration());
        }
      }
      System.out.println("</entity>\n");

    }

  }

  private class CoverageTableField {

    private String _typeName;
    private String _fieldName;

    /**
     * The number is the column's position within its type's list, giving names such as DateTerm2.
     */
    private CoverageTableField(String typeName, int number) {
      _typeName = typeName;
      _fieldName = getFieldNamePrefix() + number;
    }

    private String getFieldNamePrefix() {
      if (_typeName.equals("boolean")) {
        return "BooleanTerm";
      } else if (_typeName.equals("date")) {
        return "DateTerm";
      } else if (_typeName.equals("direct")) {
        return "DirectTerm";
      } else if (_typeName.equals("choice")) {
        return "ChoiceTerm";
      } else if (_typeName.equals("string")) {
        return "StringTerm";
      } else if (_typeName.startsWith("typekey.")) {
        String typeKeyName = _typeName.substring("typekey.".length());
        return typeKeyName + "Term";
      } else {
        error("Unrecognized type name " + _typeName);
        return "<column name=\"" + _fieldName + "\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
      }

    }

    public String getFieldName() {
      return _fieldName;
    }

    /**
     * Choice columns are declared as patterncode, direct ones as decimal with precision 20 and
     * scale 4, and typekey types as typekey elements naming the typelist after the typekey.
     * prefix.
     */
    public String getColumnDeclaration() {
      if (_typeName.equals("boolean")) {
        return "<column name=\"" + _fieldName + "\" type=\"bit\" desc=\"boolean cov term field\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
      } else if (_typeName.equals("date")) {
        return "<column name=\"" + _fieldName + "\" type=\"datetime\" desc=\"datetime cov term field\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
      } else if (_typeName.equals("direct")) {
        return "<column name=\"" + _fieldName + "\" type=\"decimal\" precision=\"20\" scale=\"4\" desc=\"direct cov term field\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
      } else if (_typeName.equals("choice")) {
        return "<column name=\"" + _fieldName + "\" type=\"patterncode\" desc=\"choice cov term field\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
      } else if (_typeName.equals("string")) {
        return "<column name=\"" + _fieldName + "\" type=\"shorttext\" desc=\"string cov term field\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
      } else if (_typeName.startsWith("typekey.")) {
        String typeKeyName = _typeName.substring("typekey.".length());
        return "<typekey name=\"" + _fieldName + "\" typelist=\"" + typeKeyName + "\" desc=\"string cov term field\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
      } else {
        error("Unrecognized type name " + _typeName);
        return "<column name=\"" + _fieldName + "\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
      }
    }

    /**
     * Each column gets a companion bit column named with an Avl suffix, e.g. BooleanTerm1Avl.
     */
    public String getAvailabilityColumnDeclaration() {
      return "<column name=\"" + _fieldName + "Avl\" type=\"bit\" desc=\"whether or not the " + _fieldName + " field was available the last time availability was checked\" getterScriptability=\"doesNotExist\" setterScriptability=\"doesNotExist\"/>";
    }

  }

}
