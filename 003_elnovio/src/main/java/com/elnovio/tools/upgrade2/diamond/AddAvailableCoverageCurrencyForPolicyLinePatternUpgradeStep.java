/*
 * Makes each policy line pattern file in a module list at least one available coverage currency.
 * The inherited step first reads the default application currency. Then each file in the
 * policylinepatterns folder whose root element is PolicyLinePattern is parsed. If its currency
 * list is missing or empty, one AvailableCoverageCurrency entry for the default currency is added
 * and the file is overwritten in diff-friendly format.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pc.api.productmodel.AvailableCoverageCurrencyInternal;
import com.elnovio.pc.api.productmodel.PolicyLinePatternInternal;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.config.XmlUtil;

import gw.api.productmodel.AvailableCoverageCurrency;
import gw.api.productmodel.PolicyLinePattern;
import gw.pl.logging.LoggerCategory;
import gw.xml.XMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

public class AddAvailableCoverageCurrencyForPolicyLinePatternUpgradeStep extends AbstractPCDiamondCurrencyConfigUpgradeStep {
  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    // Must run first: it sets the default currency code used below and throws
    // IllegalStateException when none is configured, which stops the step before any file is
    // touched.
    super.executeOnModule(module);
    eachPolicyLinePatternFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(TFile file) {
        if (file.toPathString().contains("policylinepatterns")) {
          final PLXMLNode node = XmlUtil.parseXml(file);
          // Files whose root element has any other name are left unchanged.
          if (PolicyLinePattern.class.getSimpleName().equals(node.getElementName())) {
            if (addAvailableCoverageCurrency(node)) {
              try {
                // A file is rewritten only when an entry was added, so running the step again
                // leaves upgraded files alone. A write failure is logged, and the walk continues
                // with the next file.
                node.writeTo(file.outputStream(OutputMode.OVERWRITE), XMLNodeFormat.DIFF_FRIENDLY);
                LoggerCategory.CONFIG.info("Added default currency and default to " + file.name());
              } catch (Exception e) {
                UpgraderLogger.error(e.getMessage(), e);
              }
            }
          }
        }
      }
    });
  }

  private boolean addAvailableCoverageCurrency(PLXMLNode policyLinePattern) {
    // if it already has a non-empty Available Coverage Currency list, make no changes
    if (alreadyHasCoverageCurrency(policyLinePattern)) return false;

    // make an AvailableCoverageCurrency entry with just the default currency and deterministic ID
    PLXMLNode currency = new PLXMLNode(AvailableCoverageCurrency.class.getSimpleName());
    // The public ID is the pattern's public ID followed by the currency code; for example, BOPLine
    // plus USD gives BOPLineUSD, so repeated runs produce the same ID.
    String publicID = policyLinePattern.getAttributeValue(PolicyLinePatternInternal.PUBLIC_ID.getXMLAttributeName()) + getDefaultCurrencyCode(); 
    AvailableCoverageCurrencyInternal.PUBLIC_ID.setToXMLNode(currency, publicID);
    currency.setAttributeValue(AvailableCoverageCurrency.CURRENCY.getXMLAttributeName(), getDefaultCurrencyCode());

    // Since we checked for non-existence above, this will append to an empty list which is fine
    PolicyLinePattern.AVAILABLE_COVERAGE_CURRENCIES.addToXMLNode(policyLinePattern, currency);
    return true;
  }

  private boolean alreadyHasCoverageCurrency(PLXMLNode policyLinePattern) {
    QName availableCoverageCurrencies = new QName(PolicyLinePattern.AVAILABLE_COVERAGE_CURRENCIES.getName());
    PLXMLNode currenciesNode = policyLinePattern.getChildElement(availableCoverageCurrencies);
    // An empty AvailableCoverageCurrencies element counts as absent, so the new entry is appended
    // to it.
    return currenciesNode != null && !currenciesNode.getChildren().isEmpty();
  }

  @Override
  public String getDescription() {
    return "Include system default Currency as an available Coverage Currency for a PolicyLinePattern";
  }
}
