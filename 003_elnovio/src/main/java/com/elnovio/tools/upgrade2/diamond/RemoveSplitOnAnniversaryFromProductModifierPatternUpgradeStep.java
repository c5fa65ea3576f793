/*
 * Removes the splitOnAnniversary attribute from ProductModifierPattern elements at any depth in
 * product XML files. executeOnModule first runs the parent step's module work, then visits each
 * product file. The visitor parses each .xml file, strips the attribute recursively, and
 * overwrites the file only when something was removed.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.config.XmlUtil;

import gw.xml.XMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.OutputStream;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

/**
 * Removes the no longer supported splitOnAnniversary attribute from ProductModifierPatterns.
 */
public class RemoveSplitOnAnniversaryFromProductModifierPatternUpgradeStep extends AbstractPCDiamondCurrencyConfigUpgradeStep {
  private static final String SPLIT_ON_ANNIVERSARY = "splitOnAnniversary";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    // The parent step's work on the module runs before any attribute is removed.
    super.executeOnModule(module);
    eachProductFile(module, getRemoveSplitOnAnniversaryVisitor());
  }

  private ProductModelFileVisitor getRemoveSplitOnAnniversaryVisitor() {
    return new ProductModelFileVisitor() {
      @Override
      public void visit(TFile file) {
        // Files without the .xml suffix are neither parsed nor rewritten.
        if (file.name().endsWith(".xml")) {
          PLXMLNode lineConfig = XmlUtil.parseXml(file);
          if (removeSplitOnAnniversaryFromProductModifier(lineConfig)) {
            // try-with-resources closes the stream; a write failure is logged and the visit
            // returns normally.
            try (OutputStream out = file.outputStream(OutputMode.OVERWRITE)) {
              lineConfig.writeTo(out, XMLNodeFormat.DIFF_FRIENDLY);
            } catch (Exception e) {
              UpgraderLogger.error(e.getMessage(), e);
            }
          }
        }
      }
    };
  }

  /**
   * Remove any splitOnAnniversary attribute from ProductModifierPatterns, warning when it was not false.
   * @param configNode the node to process together with its descendants
   * @return true if any attribute was removed
   */
  private boolean removeSplitOnAnniversaryFromProductModifier(PLXMLNode configNode) {
    boolean result = false;
    // The element name is compared case-insensitively; the attribute counts as a change whatever
    // its value.
    if (configNode.getElementName().equalsIgnoreCase("ProductModifierPattern") &&
      configNode.containsAttribute(SPLIT_ON_ANNIVERSARY)) {
      result = true;
      // Any value other than false, in any case, triggers the warning, including an empty value.
      if (!"false".equalsIgnoreCase(configNode.getAttributeValue(SPLIT_ON_ANNIVERSARY))) {
        UpgraderLogger.warn("Removing " + SPLIT_ON_ANNIVERSARY + "=true from configuration: " + configNode);
      }
      configNode.removeAttributeValue(SPLIT_ON_ANNIVERSARY);
    }

    // Children are always visited, even after a match, because the recursive call runs before
    // result is tested; nested patterns are cleaned too.
    for (PLXMLNode childNode : configNode.getChildren()) {
      if (removeSplitOnAnniversaryFromProductModifier(childNode)) {
        result = true;
      }
    }
    return result;
  }

  @Override
  public String getDescription() {
    return "Split on Anniversary no longer supported, and this upgrade step removes it from configurations";
  }
}
