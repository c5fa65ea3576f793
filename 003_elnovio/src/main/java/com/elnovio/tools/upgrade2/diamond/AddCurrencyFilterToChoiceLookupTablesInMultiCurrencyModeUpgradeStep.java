package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pc.api.productmodel.OptionCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.PackageCovTermPatternInternal;
import com.elnovio.pc.system.lookuptables.Filter;
import com.elnovio.pc.system.lookuptables.LookupTable;
import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.api.productmodel.OptionCovTermPattern;
import gw.api.productmodel.PackageCovTermPattern;
import gw.pc.availability.entity.CurrencyFilteredLookup;
import gw.xml.XMLNodeFormat;
import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;

import java.util.HashSet;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;

/**
 * In multi-currency mode, adds a currency Filter to every lookup table that an option or package
 * cov term pattern names as its choice lookup table.
 */
final public class AddCurrencyFilterToChoiceLookupTablesInMultiCurrencyModeUpgradeStep extends AbstractPCDiamondCurrencyConfigUpgradeStep {

  private static final TPath LOOKUPTABLES_PATH = TPath.parse("config/lookuptables");

  public String getDescription() {
    return "Add Currency Filters to Choice LookupTable configurations in MultiCurrency Mode.";
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    super.executeOnModule(module);

    //get a list of all Choice Lookup Table Names from option and package pattern xml's across the module.
    Set<String> choiceLookupTableNames = getAllChoiceLookupTableNames(module);

    TDirectory lookupTablesDir = getLookupTablesRoot(module);
    TFile lookupTablesFile = lookupTablesDir.file(PLConfigResourceKeys.LOOKUPTABLES_XML.getName());

    if (lookupTablesFile.exists() && choiceLookupTableNames != null) { //the file may be missing if the module has no lookups
      final PLXMLNode lookupTables = parseXml(lookupTablesFile);
      // This is a one-element array so the anonymous visitor can set the flag, because a captured
      // local must be effectively final.
      final boolean[] updated = {false};

      lookupTables.each(new XMLNodeVisitor<PLXMLNode>() {
        @Override
        public void visit(PLXMLNode node) {
          if (LookupTable.class.getSimpleName().equals(node.getElementName())) {
            String code = node.getAttributeValue("code");
            if (choiceLookupTableNames.contains(code)) {
              addCurrencyFilterToLookupTableNode(node);
              updated[0] = true;
            }
          }
        }
      });

      // The lookup tables file is rewritten only when at least one table got a filter, so a module
      // with no matching tables keeps its file untouched.
      if (updated[0]) {
        lookupTables.writeTo(lookupTablesFile.outputStream(OutputMode.OVERWRITE), XMLNodeFormat.UNSORTED_ATTRIBUTES);
      }

    }
  }


   /*
    Gathers all the choice lookup table names referenced by option and package patterns in the pattern xml's.
   */
  protected final Set<String> getAllChoiceLookupTableNames(TDirectory module) {

    final Set<String> choiceLookupTableNames = new HashSet<String>(27);

    eachClausePatternFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(final TFile file) {

        if (!file.name().endsWith("-lookups.xml")) { //don't process sub lookup files
          PLXMLNode coveragePatterns = AbstractPCDiamondConfigUpgradeStep.parseXml(file);
          coveragePatterns.each(new XMLNodeVisitor<PLXMLNode>() {
            @Override
            public void visit(PLXMLNode node) {

              String choiceLookupTableName = null;

              if (OptionCovTermPattern.class.getSimpleName().equals(node.getElementName())) {
                choiceLookupTableName = getOptionLookupTableName(node);
              } else if (PackageCovTermPattern.class.getSimpleName().equals(node.getElementName())) {
                choiceLookupTableName = getPackageLookupTableName(node);
              }

              // Patterns without a choice lookup table attribute give null and are skipped. The
              // set drops duplicates when several patterns share one table.
              if (choiceLookupTableName != null) {
                choiceLookupTableNames.add(choiceLookupTableName);
              }

            }
          });

        }

      }
    });

    return choiceLookupTableNames;
  }

  /**
   * pick out the optionLookupTableName from an optionCovTermPattern node
   *
   * @param optionPatternNode the option attribute node
   * @return the lookup table name
   */
  final String getOptionLookupTableName(PLXMLNode optionPatternNode) {
    return optionPatternNode.getAttributeValue(OptionCovTermPatternInternal.CHOICE_LOOKUP_TABLE_NAME.getXMLAttributeName());
  }

  /**
   * pick out the packageLookupTableName from a packageCovTermPattern node
   *
   * @param packagePatternNode the package node
   * @return package lookup table name
   */
  final String getPackageLookupTableName(PLXMLNode packagePatternNode) {
    return packagePatternNode.getAttributeValue(PackageCovTermPatternInternal.CHOICE_LOOKUP_TABLE_NAME.getXMLAttributeName());
  }

  /**
   * Add the <Filter> element for the currency matching but only if it doesn't have one already.
   *
   * @param node The Lookup Table node
   */
  final void addCurrencyFilterToLookupTableNode(PLXMLNode node) {

    PLXMLNode currencyFilterNode = null;
    // This counts the existing Filter children, and the new filter is inserted at that child
    // index. For example, with two leading Filter children the new filter becomes the third child.
    int insertion = 0;
    for (PLXMLNode child : node.getChildren()) {
      if (Filter.class.getSimpleName().equals(child.getElementName())) {
        insertion++;

        String fieldName = child.getAttributeValue("field");
        if (CurrencyFilteredLookup.CURRENCY_DYNPROP.getColumnName().equals(fieldName)) {
          currencyFilterNode = child;
        }

      }
    }

    // A filter is added only when none already uses the currency column, so running the step again
    // adds no duplicate.
    if (currencyFilterNode == null) {
      currencyFilterNode = createXmlNode(Filter.class.getSimpleName());
      currencyFilterNode.setAttributeValue("field", CurrencyFilteredLookup.CURRENCY_DYNPROP.getColumnName());
      currencyFilterNode.setAttributeValue("valuePath", "covTerm.Clause.Currency");
      currencyFilterNode.setAttributeValue("exactMatch", "false");
      node.addChild(currencyFilterNode, insertion);
    }

  }

  /**
   * Return the root directory for the assembly of lookup table configuration files.
   *
   * @param module module root
   * @return subdirectory "config/lookuptables".
   */
  protected final TDirectory getLookupTablesRoot(TDirectory module) {
    return module.dir(LOOKUPTABLES_PATH);
  }

}
