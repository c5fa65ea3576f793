/*
 * Checks, in configuration modules only, that each DirectCovTermPattern, OptionCovTermPattern and
 * PackageTerm element in each clause pattern XML file carries its ValueType attribute. The
 * module's clause pattern files are visited one at a time. Each file is parsed, the three checks
 * add their offending nodes to one list, and processErrors logs every offender before throwing.
 * The exception is raised inside the visitor, after all of that file's missing attributes have
 * been logged.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pc.api.productmodel.DirectCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.OptionCovTermPatternInternal;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.config.XmlUtil;

import gw.api.productmodel.DirectCovTermPattern;
import gw.api.productmodel.OptionCovTermPattern;
import gw.api.productmodel.PackageTerm;
import gw.pl.logging.LoggerCategory;
import gw.xml.XMLNodePredicate;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

/**
 * UpgradeStep to verify all cov terms have ValueType set.
 */
public class VerifyValueTypeSetInProductModel extends AbstractPCDiamondConfigUpgradeStep {
  /**
   * Message for the exception thrown when any node lacks ValueType; the detail for each node goes
   * to the log instead.
   */
  static String ERROR_MESSAGE = "ValueType needs to be set on one or more cov terms";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    // Modules that IS_CONFIGURATION rejects are left alone, with no file parsed.
    if (!IAppConfig.IS_CONFIGURATION.apply(module)) {
      return;
    }

    eachClausePatternFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(TFile file) {
        final PLXMLNode coveragePattern = XmlUtil.parseXml(file);
        // One list gathers all three kinds of missing attribute, so a file with several problems
        // reports them all before the single exception.
        List<PLXMLNode> errorNodes = new ArrayList<PLXMLNode>();
        errorNodes.addAll(checkDirectCovTerms(coveragePattern));
        errorNodes.addAll(checkOptionCovTerms(coveragePattern));
        errorNodes.addAll(checkPackageCovTerms(coveragePattern));
        processErrors(errorNodes);
      }
    });
  }

  /**
   * Logs location and qualified name for each offender first, then throws only if the list is
   * non-empty; an empty list logs nothing and returns normally.
   */
  private void processErrors(List<PLXMLNode> errorNodes) {
    for (PLXMLNode node : errorNodes) {
      LoggerCategory.CONFIG.error(node.getLocation() + " Missing ValueType attribute for " + node.getQName());
    }
    if (!errorNodes.isEmpty()) {
      throw new IllegalStateException(ERROR_MESSAGE);
    }
  }

  protected List<PLXMLNode> checkDirectCovTerms(PLXMLNode coveragePattern) {
    // The element name is the simple class name, for example "DirectCovTermPattern", and the
    // attribute name comes from the pattern's VALUE_TYPE property.
    return checkCovTermsHasAttributeSet(coveragePattern, DirectCovTermPattern.class.getSimpleName(), DirectCovTermPatternInternal.VALUE_TYPE.getXMLAttributeName());
  }

  protected List<PLXMLNode> checkOptionCovTerms(PLXMLNode coveragePattern) {
    return checkCovTermsHasAttributeSet(coveragePattern, OptionCovTermPattern.class.getSimpleName(), OptionCovTermPatternInternal.VALUE_TYPE.getXMLAttributeName());
  }

  protected List<PLXMLNode> checkPackageCovTerms(PLXMLNode coveragePattern) {
    return checkCovTermsHasAttributeSet(coveragePattern, PackageTerm.class.getSimpleName(), PackageTerm.VALUE_TYPE.getXMLAttributeName());
  }

  /**
   * Searches the parsed tree with findAll for elements whose name equals nodeName exactly,
   * case-sensitively, and whose attribute value is null; only a null value counts as missing.
   */
  private List<PLXMLNode> checkCovTermsHasAttributeSet(PLXMLNode coveragePattern, final String nodeName, final String attributeName) {
    return coveragePattern.findAll(new XMLNodePredicate<PLXMLNode>() {
      @Override
      public boolean accept(PLXMLNode node) {
        return nodeName.equals(node.getElementName()) && node.getAttributeValue(attributeName) == null;
      }
    });
  }

  public String getDescription() {
    return "ValueType is now a required field in DirectCovTerms, OptionCovTerms, and PackageCovTerms.  Verifying they are set";
  }
}
