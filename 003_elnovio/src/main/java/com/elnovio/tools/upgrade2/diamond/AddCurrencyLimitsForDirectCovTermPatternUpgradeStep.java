/*
 * Moves the min, max and default values of direct coverage terms in clause pattern files into a
 * new CovTermLimits child element, and tags money-valued terms with the default currency. Each
 * pattern file that is not a "-lookups.xml" file is parsed, and every DirectCovTermPattern element
 * is passed to addCurrencyLimitsToCovTerm. The file is rewritten only when at least one term
 * gained a limits element. Write failures are logged per file, and the walk goes on.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pc.api.productmodel.CovTermLimitsInternal;
import com.elnovio.pc.api.productmodel.DirectCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.ProductModelObjectBase;
import com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelFieldBuilders;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.config.XmlUtil;

import gw.api.productmodel.CovTermLimits;
import gw.api.productmodel.DirectCovTermPattern;
import gw.api.productmodel.ProductModelField;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.logging.LoggerCategory;
import gw.xml.XMLNodeFormat;
import gw.xml.XMLNodePredicate;
import gw.xml.parser2.PLXMLNode;

import java.math.BigDecimal;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

import org.apache.commons.beanutils.ConversionException;

public class AddCurrencyLimitsForDirectCovTermPatternUpgradeStep extends AbstractPCDiamondCurrencyConfigUpgradeStep {

  /**
   * Field descriptors built here for the min and max attributes on the direct term element; they
   * are used to read those attributes and then clear them.
   */
  static final ProductModelField<BigDecimal, DirectCovTermPattern> MIN_VAL
      = builder().fieldBuilder("MinVal", BigDecimal.class).withPriority(-1).build();
  static final ProductModelField<BigDecimal, DirectCovTermPattern> MAX_VAL
      = builder().fieldBuilder("MaxVal", BigDecimal.class).withPriority(0).build();
  final String MONEY_VALUE_TYPE = "money";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    super.executeOnModule(module);

    eachClausePatternFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(final TFile file) {
        if (!file.name().endsWith("-lookups.xml")) { //don't process sub lookup files
          PLXMLNode coveragePattern = XmlUtil.parseXml(file);
          boolean updated = addCurrencyLimitsToAnyDirectCovTerm(coveragePattern);

          if (updated) {
            try {
              coveragePattern.writeTo(file.outputStream(OutputMode.OVERWRITE), XMLNodeFormat.DIFF_FRIENDLY);
              LoggerCategory.CONFIG.info("Added default currency, min, max and default to " + file.name());
            } catch (Exception e) {
              UpgraderLogger.error(e.getMessage(), e);
            }
          }
        }
      }
    });
  }

  /**
   * The loop does not stop at the first change, so every direct term in the file is converted.
   */
  private boolean addCurrencyLimitsToAnyDirectCovTerm(PLXMLNode coveragePattern) {
    boolean added = false;

    List<PLXMLNode> directCovTermPatterns = coveragePattern.findAll(new XMLNodePredicate<PLXMLNode>() {
      @Override
      public boolean accept(PLXMLNode node) {
        return DirectCovTermPattern.class.getSimpleName().equals(node.getElementName());
      }
    });

    for (PLXMLNode covTerm : directCovTermPatterns) {
      if (addCurrencyLimitsToCovTerm(covTerm)) {
        added = true;
      }
    }

    return added;

  }

  public String getDescription() {
    return "Set default currency, minValue, maxValue and defaultValue on direct cov term for single currency mode";
  }

  /**
   * The limits element is built up front but attached only when at least one of min, max or
   * default is present. Its public ID is the term's public ID plus a suffix: for ID "X", a money
   * term with default currency "USD" gets "XUSD", and any other term gets "Xnocurrency".
   */
  boolean addCurrencyLimitsToCovTerm(PLXMLNode covTerm) {

    boolean hasLimits = false;

    PLXMLNode limits = new PLXMLNode(CovTermLimitsInternal.class.getSimpleName());

    String publicId;

    if (MONEY_VALUE_TYPE.equals(covTerm.getAttributeValue(DirectCovTermPatternInternal.VALUE_TYPE.getXMLAttributeName()))) {
      limits.setAttributeValue(CovTermLimits.CURRENCY.getXMLAttributeName(), getDefaultCurrencyCode());
      publicId = covTerm.getAttributeValue(DirectCovTermPatternInternal.PUBLIC_ID.getXMLAttributeName()) + getDefaultCurrencyCode();
    } else {
      publicId = covTerm.getAttributeValue(DirectCovTermPatternInternal.PUBLIC_ID.getXMLAttributeName()) + "nocurrency";

    }

    CovTermLimitsInternal.PUBLIC_ID.setToXMLNode(limits, publicId);

    // Each value found is copied into the limits element and then cleared from the term by setting
    // it to null, so afterwards it lives in one place only.
    BigDecimal value = (BigDecimal) ProductModelObjectBase.convertToValue(JavaTypes.BIG_DECIMAL(), covTerm.getAttributeValue(MIN_VAL.getXMLAttributeName()));
    if (value != null) {
      hasLimits = true;
      CovTermLimits.MIN_VAL.setToXMLNode(limits, value);
      MIN_VAL.setToXMLNode(covTerm, null);
    }

    value = (BigDecimal) ProductModelObjectBase.convertToValue(JavaTypes.BIG_DECIMAL(), covTerm.getAttributeValue(MAX_VAL.getXMLAttributeName()));
    if (value != null) {
      hasLimits = true;
      CovTermLimits.MAX_VAL.setToXMLNode(limits, value);
      MAX_VAL.setToXMLNode(covTerm, null);
    }

    // hasLimits is set before parsing, so a present default always removes the attribute from the
    // term and attaches the limits element, even when the default itself cannot be carried over.
    String defaultString = covTerm.getAttributeValue(DirectCovTermPattern.DEFAULT_VALUE.getXMLAttributeName());
    if (defaultString != null) {
      hasLimits = true;
      try {
        value = NumberFormatUtil.parse(defaultString);
        CovTermLimits.DEFAULT_VALUE.setToXMLNode(limits, value);
      } catch (ConversionException e) {
        // an unparseable default value is not carried over to the limits
      }
      DirectCovTermPattern.DEFAULT_VALUE.setToXMLNode(covTerm, null);
    }

    // When none of the three values was present the term is left as it was, and false keeps the
    // file from being rewritten on its account.
    if (hasLimits) {
      DirectCovTermPatternInternal.LIMITS.addToXMLNode(covTerm, limits);
    }

    //remove all minVal, maxVal and DEFAULT from the covTerm and add them to a CovTermLimits node instead

    return hasLimits;

  }


  /**
   * Returns a fresh builder bound to DirectCovTermPattern; only the two static field initializers
   * above call it.
   */
  private static ProductModelFieldBuilders<DirectCovTermPattern> builder() {
    return new ProductModelFieldBuilders<DirectCovTermPattern>(DirectCovTermPattern.class);
  }

}
