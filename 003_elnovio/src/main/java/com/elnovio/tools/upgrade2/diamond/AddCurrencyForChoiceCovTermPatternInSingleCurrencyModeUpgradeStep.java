/*
 * Sets the configured default currency on money-valued choice coverage terms in each clause
 * pattern file, then writes the same currency into the matching rows of that file's "-lookups.xml"
 * companion. For each pattern file, addCurrencyToAnyChoiceCovTerm edits the parsed tree in memory.
 * Only when it reports a change is the file rewritten and addCurrencyToLookup run.
 * addCurrencyToLookup parses the pattern file from disk again, so it has to run after the write to
 * see the new attributes. Exceptions from the write or the lookup update are logged, and the walk
 * goes on with the next file.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pc.api.productmodel.OptionCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.ProductModelObjectBase;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.config.XmlUtil;

import gw.api.productmodel.CovTermOpt;
import gw.api.productmodel.CovTermPack;
import gw.api.productmodel.OptionCovTermPattern;
import gw.api.productmodel.PackageTerm;
import gw.pc.availability.entity.CurrencyFilteredLookup;
import gw.pl.logging.LoggerCategory;
import gw.xml.XMLNodeFormat;
import gw.xml.XMLNodePredicate;
import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

public class AddCurrencyForChoiceCovTermPatternInSingleCurrencyModeUpgradeStep extends AbstractPCDiamondCurrencyConfigUpgradeStep {

  /**
   * Value of the value-type attribute that marks a term as money-valued; only terms with exactly
   * this value get a currency.
   */
  final String MONEY_VALUE_TYPE = "money";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    super.executeOnModule(module);

    LoggerCategory.CONFIG.info("Usng default currency code: '" + getDefaultCurrencyCode() + "' for updates");

    eachClausePatternFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(final TFile file) {
        // Lookup companion files come up in the same directory walk, but only addCurrencyToLookup
        // edits them, and only after their pattern file was changed.
        if (!file.name().endsWith("-lookups.xml")) { //don't process sub lookup files
          PLXMLNode coveragePattern = XmlUtil.parseXml(file);
          boolean updated = addCurrencyToAnyChoiceCovTerm(coveragePattern);

          if (updated) {
            try {
              coveragePattern.writeTo(file.outputStream(OutputMode.OVERWRITE), XMLNodeFormat.DIFF_FRIENDLY);
              LoggerCategory.CONFIG.info("Added default currency to " + file.name());
              addCurrencyToLookup(module, file);

            } catch (Exception e) {
              UpgraderLogger.error(e.getMessage(), e);
            }
          }
        }
      }
    });
  }

  /**
   * For a given pattern file with it's corresponding lookup file, we want to add a currency column
   * to any lookup matching a FilterField column in the pattern file.
   *
   * @param module PC module directory
   * @param file   Pattern File
   * @throws IOException
   */
  private void addCurrencyToLookup(TDirectory module, TFile file) throws IOException {
    // Derives the companion's code from the pattern file name, e.g. "Foo.xml" becomes
    // "Foo-lookups.xml" and then the code "Foo-lookups" that is passed to getClausePatternFile.
    String lookupFileName = file.name().replace(".xml", "-lookups.xml");
    String lookupFileCode = lookupFileName.replace(".xml", "");
    TFile lookupFile = getClausePatternFile(module, lookupFileCode);
    PLXMLNode lookup = XmlUtil.parseXml(lookupFile);

    PLXMLNode coveragePattern = XmlUtil.parseXml(file);

    // Collects the public IDs of pattern nodes that carry an attribute named by the lowercased
    // currency property name; a list is used so the anonymous visitor can add to it.
    final List<String> nodeIDs = new ArrayList<String>(); //Gather list of possible IDs to add currencies
    coveragePattern.each(new XMLNodeVisitor<PLXMLNode>() {
      @Override
      public void visit(PLXMLNode node) {

        if (node.containsAttribute(CurrencyFilteredLookup.CURRENCY_DYNPROP.getPropertyName().toLowerCase())) {
          nodeIDs.add(node.getAttributeValue(ProductModelObjectBase.PUBLIC_ID.getXMLAttributeName()));
        }
      }
    });

    // Lookup nodes are matched by their text content equalling one of the collected IDs; each
    // match's parent element is then treated as the lookup row to stamp.
    List<PLXMLNode> nodesToAddCurrency = lookup.findAll(new XMLNodePredicate<PLXMLNode>() {
      @Override
      public boolean accept(PLXMLNode node) {
        return nodeIDs.contains(node.getText());
      }

    });

    final QName CURRENCY_NODE_QNAME = new QName(CurrencyFilteredLookup.CURRENCY_DYNPROP.getColumnName());

    // An existing currency child of the row is reused and a missing one is appended, then its text
    // is set to the default currency. Running the step twice therefore overwrites the value and
    // does not duplicate the element.
    for (PLXMLNode node : nodesToAddCurrency) {
      PLXMLNode parent = (PLXMLNode) node.getParent();
      PLXMLNode currencyNode = (PLXMLNode) parent.getChildElement(CURRENCY_NODE_QNAME);
      if (currencyNode == null) {
        currencyNode = new PLXMLNode(CURRENCY_NODE_QNAME);
          parent.addChild(currencyNode);
      }

      currencyNode.setText(getDefaultCurrencyCode());
    }

    lookup.writeTo(lookupFile.outputStream(OutputMode.OVERWRITE), XMLNodeFormat.DEFAULT);
    LoggerCategory.CONFIG.info("Added default currency to " + lookupFile.name());

  }


  /**
   * Look for any / all CovTerms marked as Choice and either add the default currency to their CovTermOpt or CovTermPack nodes
   * The corresponding lookup table's filter value(s) will be handled elsewhere.
   *
   * @param coveragePattern document DOM
   * @return true if any updates were made to the document
   */
  boolean addCurrencyToAnyChoiceCovTerm(PLXMLNode coveragePattern) {
    // Both helpers are called before the results are combined, so the package pass still runs when
    // the option pass already changed something; an inline short-circuit || would skip it.
    boolean optionCovTermChanged = addCurrencyToAnyOptionCovTerms(coveragePattern);
    boolean packageCovTermChanged = addCurrencyToAnyPackageCovTerms(coveragePattern);
    return optionCovTermChanged || packageCovTermChanged;
  }

  private boolean addCurrencyToAnyOptionCovTerms(PLXMLNode coveragePattern) {

    // Held in a one-element array so the anonymous visitor below can set it.
    final boolean[] changed = {false};

    List<PLXMLNode> optionCovTermPatterns = coveragePattern.findAll(new XMLNodePredicate<PLXMLNode>() {
      @Override
      public boolean accept(PLXMLNode node) {
        return OptionCovTermPattern.class.getSimpleName().equals(node.getElementName());
      }
    });

    final QName OPTIONS_NODE_QNAME = new QName(OptionCovTermPatternInternal.OPTIONS.getName());

    for (PLXMLNode covTerm : optionCovTermPatterns) {

      // Every CovTermOpt under the options child of a money term gets the default currency,
      // replacing any currency already there; terms of other value types are left alone.
      if (MONEY_VALUE_TYPE.equals(covTerm.getAttributeValue(OptionCovTermPatternInternal.VALUE_TYPE.getXMLAttributeName()))) {
        PLXMLNode options = (PLXMLNode) covTerm.getChildElement(OPTIONS_NODE_QNAME);

        options.each(new XMLNodeVisitor<PLXMLNode>() {
          @Override
          public void visit(PLXMLNode node) {
            if (CovTermOpt.class.getSimpleName().equals(node.getElementName())) {
              node.setAttributeValue(CovTermOpt.CURRENCY.getXMLAttributeName(), getDefaultCurrencyCode());
              changed[0] = true;
            }
          }
        });

      }

    }

    return changed[0];
  }

  private boolean addCurrencyToAnyPackageCovTerms(PLXMLNode coveragePattern) {

    boolean changed = false;

    List<PLXMLNode> covTermPacks = coveragePattern.findAll(new XMLNodePredicate<PLXMLNode>() {
      @Override
      public boolean accept(PLXMLNode node) {
        return CovTermPack.class.getSimpleName().equals(node.getElementName());
      }
    });

    final QName TERMS_NODE_QNAME = new QName(CovTermPack.PACKAGE_TERMS.getName());

    // A pack gets the currency on itself, not on its terms, when at least one PackageTerm in its
    // package terms is money-valued. For example, a pack with "money" and "percent" terms is
    // marked, and one with only "percent" terms is not.
    for (PLXMLNode covTermPack : covTermPacks) {

      final boolean[] isMoneyType = {false};

      PLXMLNode packageTerms = (PLXMLNode) covTermPack.getChildElement(TERMS_NODE_QNAME);

      packageTerms.each(new XMLNodeVisitor<PLXMLNode>() {
        @Override
        public void visit(PLXMLNode node) {
          if (PackageTerm.class.getSimpleName().equals(node.getElementName())) {
            String nodeAttributeValue = node.getAttributeValue(PackageTerm.VALUE_TYPE.getXMLAttributeName());
            if (MONEY_VALUE_TYPE.equals(nodeAttributeValue)) {
              isMoneyType[0] = true;
            }
          }
        }
      });

      if (isMoneyType[0]) {
        covTermPack.setAttributeValue(CovTermPack.CURRENCY.getXMLAttributeName(), getDefaultCurrencyCode());
        changed = true;
      }


    }

    return changed;
  }


  public String getDescription() {
    return "Set default currency on cov term option and cov term pack for single currency mode";
  }


}
