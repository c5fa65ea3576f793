/*
 * Moves the DefaultValue attribute of option and package coverage term patterns into a new
 * CovTermDefault child, in every coverage pattern file of a module. The inherited step first
 * supplies the default currency. Then every matching term found in each parsed file is processed,
 * and a file is overwritten only if at least one of its terms changed. Money-typed terms get a
 * default tagged with that currency; other terms get one without a currency.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pc.api.productmodel.ChoiceCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.CovTermDefaultInternal;
import com.elnovio.pc.api.productmodel.OptionCovTermPatternInternal;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.config.XmlUtil;

import gw.api.productmodel.ChoiceCovTermPattern;
import gw.api.productmodel.CovTermDefault;
import gw.api.productmodel.OptionCovTermPattern;
import gw.api.productmodel.PackageCovTermPattern;
import gw.api.productmodel.PackageTerm;
import gw.pl.logging.LoggerCategory;
import gw.xml.XMLNodeFormat;
import gw.xml.XMLNodePredicate;
import gw.xml.parser2.PLXMLNode;

import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

public class AddCurrencyDefaultsForChoiceCovTermPatternUpgradeStep extends AbstractPCDiamondCurrencyConfigUpgradeStep {

  /**
   * Compared case-sensitively against the valueType attribute of option terms and of package child
   * terms.
   */
  final String MONEY_VALUE_TYPE = "money";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    // Sets the default currency that addCurrencyDefaultsToCovTerm reads; if none is configured,
    // the step fails here.
    super.executeOnModule(module);

    eachClausePatternFile(module, new ProductModelFileVisitor() {
      public void visit(final TFile file) {
        // Lookup files are excluded here as well as by the walk's isProductModelFile filter.
        if (!file.name().endsWith("-lookups.xml")) {
          final PLXMLNode coveragePattern = XmlUtil.parseXml(file);
          if (addCurrencyDefaultsToAnyChoiceCovTerm(coveragePattern)) {
            try {
              // A write failure is logged for that file and does not stop the walk.
              coveragePattern.writeTo(file.outputStream(OutputMode.OVERWRITE), XMLNodeFormat.DIFF_FRIENDLY);
              LoggerCategory.CONFIG.info("Added default currency and default to " + file.name());
            }
            catch (Exception e) {
              UpgraderLogger.error(e.getMessage(), e);
            }
          }
        }
      }
    });
  }

  private boolean addCurrencyDefaultsToAnyChoiceCovTerm(PLXMLNode coveragePattern) {
    // Collects every node in the tree named OptionCovTermPattern or PackageCovTermPattern; other
    // kinds of term pattern are not touched.
    List<PLXMLNode> choiceCovTermPatterns = coveragePattern.findAll(new XMLNodePredicate<PLXMLNode>() {
      public boolean accept(PLXMLNode node) {
        return OptionCovTermPattern.class.getSimpleName().equals(node.getElementName()) ||
                PackageCovTermPattern.class.getSimpleName().equals(node.getElementName());
      }
    });

    boolean madeChanges = false;
    for (PLXMLNode covTerm : choiceCovTermPatterns) {
      // There is no short-circuit, so every term is processed even after one has changed.
      if (addCurrencyDefaultsToCovTerm(covTerm)) madeChanges = true;
    }

    return madeChanges;
  }

  @Override
  public String getDescription() {
    return "Move the DefaultValue property of a ChoiceCovTermPattern to a CovTermDefault child added to the pattern";
  }

  /**
   * Builds the CovTermDefault before knowing whether it is needed. Its public ID is the term's
   * public ID plus a suffix. For term ID ct1 and currency USD, a money term gets ct1USD and a
   * currency attribute of USD, while any other term gets ct1nocurrency and no currency.
   */
  boolean addCurrencyDefaultsToCovTerm(PLXMLNode covTerm) {
    final PLXMLNode defaults = new PLXMLNode(CovTermDefault.class.getSimpleName());
    String publicId;
    if (isMoneyType(covTerm)) {
      defaults.setAttributeValue(CovTermDefault.CURRENCY.getXMLAttributeName(), getDefaultCurrencyCode());
      publicId = covTerm.getAttributeValue(ChoiceCovTermPatternInternal.PUBLIC_ID.getXMLAttributeName()) + getDefaultCurrencyCode();
    }
    else {
      publicId = covTerm.getAttributeValue(ChoiceCovTermPatternInternal.PUBLIC_ID.getXMLAttributeName()) + "nocurrency";
    }
    CovTermDefaultInternal.PUBLIC_ID.setToXMLNode(defaults, publicId);

    final String defaultString = covTerm.getAttributeValue(ChoiceCovTermPattern.DEFAULT_VALUE.getXMLAttributeName());
    // if it has no default value, leave as is
    if (defaultString != null) {
      CovTermDefault.DEFAULT_VALUE.setToXMLNode(defaults, defaultString);
      ChoiceCovTermPattern.DEFAULT_VALUE.setToXMLNode(covTerm, null);
      ChoiceCovTermPatternInternal.DEFAULTS.addToXMLNode(covTerm, defaults);
      return true;
    }
    return false;
  }

  private boolean isMoneyType(final PLXMLNode covTerm) {
    // see if it's an OptionCovTermPattern or PackageCovTermPattern with a "money" value type
    if (OptionCovTermPattern.class.getSimpleName().equals(covTerm.getElementName())) {
      return MONEY_VALUE_TYPE.equals(covTerm.getAttributeValue(OptionCovTermPatternInternal.VALUE_TYPE.getXMLAttributeName()));
    }
    else if (PackageCovTermPattern.class.getSimpleName().equals(covTerm.getElementName())) {
      // in this case we need to look for the existence of at least one money-type child term
      List<PLXMLNode> packageTerms = covTerm.findAll(new XMLNodePredicate<PLXMLNode>() {
        public boolean accept(PLXMLNode node) {
          return PackageTerm.class.getSimpleName().equals(node.getElementName());
        }
      });
      for (PLXMLNode term : packageTerms) {
        if (MONEY_VALUE_TYPE.equals(term.getAttributeValue(PackageTerm.VALUE_TYPE.getXMLAttributeName()))) {
          return true;
        }
      }
    }

    // Any other element name is treated as not money.
    return false;
  }

}
