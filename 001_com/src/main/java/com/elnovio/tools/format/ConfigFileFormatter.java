/*
 * Builds the ordered list of formatting steps and runs each one over a module directory.
 * getInstance picks a product-specific subclass by naming convention and falls back to this base
 * class. getSteps lists the platform steps first, then appends whatever getProductSpecificSteps
 * returns after passing it through ConfigUpgraderStep.configureAppSteps. execute runs the steps in
 * that order.
 */
package com.elnovio.tools.format;

import com.google.common.collect.ImmutableList;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.IConfigUpgraderStepList;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.ExceptionUtil;

import java.util.Collections;
import java.util.List;

import net.sf.cotta.TDirectory;

public class ConfigFileFormatter implements IConfigUpgraderStepList {
  /**
   * Looks up an app-specific subclass by name, e.g. productCode "cc" gives
   * com.elnovio.tools.format.CCConfigFileFormatter; it needs a public no-argument constructor.
   */
  public static final ConfigFileFormatter getInstance(String productCode) {
    String className = ConfigFileFormatter.class.getName();
    // The "$" anchors the replacement to the end of the fully qualified name, so only the simple
    // class name gets the upper-cased prefix and the package part is left unchanged.
    className = className.replaceFirst(ConfigFileFormatter.class.getSimpleName() + "$", productCode.toUpperCase() + ConfigFileFormatter.class.getSimpleName());

    try {
      Class clazz = Class.forName(className);
      return (ConfigFileFormatter) clazz.newInstance();
    } catch (ClassNotFoundException e) {
      LoggerCategory.CONFIG.info("No app-specific config file formatter class named " + className + " - using default config file formatter");
      return new ConfigFileFormatter();
    } catch (Exception e) {
      ExceptionUtil.throwUnchecked(e);
      return null;
    }
  }

  public final void execute(TDirectory moduleDir) throws Exception {
    // Steps run one after another on the same directory, so a later step sees files already
    // rewritten by earlier ones; StripCRsStep runs after all the platform XML steps.
    for (ConfigFileFormatStep step : getSteps()) {
      step.executeOnModule(moduleDir);
    }
  }

  @Override
  public final List<ConfigFileFormatStep> getSteps() {
    List<ConfigFileFormatStep> platformSteps = ImmutableList.of(
            new ReformatXMLStep("Reformat Metadata Entity Files", ".*\\.e[i|t][i|x]", "config/metadata/entity"),
            new ReformatXMLStep("Reformat Extensions Entity Files", ".*\\.e[i|t][i|x]", "config/extensions/entity"),
            new ReformatXMLStep("Reformat Metadata Typelist Files", ".*\\.t[i|t][i|x]", "config/metadata/typelist"),
            new ReformatXMLStep("Reformat Extensions Typelist Files", ".*\\.t[i|t][i|x]", "config/extensions/typelist"),
            new ReformatXMLStep("Reformat PCF Files", ".*\\.pcf", "config/web/pcf"),

            new FixDisplayNamesStep(),

            new ReformatXMLStep("Reformat Workflow Files", ".*\\.xml", "config/workflow"),

            new ReformatXMLStep("Reformat Localization File", "localization\\.xml", "config/locale"),

            new ReformatXMLStep("Reformat Plugin Files", ".*\\.gwp", "config/plugin/registry"),

            new StripCRsStep()
    );

    return ImmutableList.<ConfigFileFormatStep>builder()
            .addAll(platformSteps)
            .addAll(ConfigUpgraderStep.configureAppSteps(getProductSpecificSteps()))
            .build();
  }

  /**
   * Hook for subclasses; the default adds no steps.
   */
  protected List<? extends ConfigFileFormatStep> getProductSpecificSteps() {
    return Collections.<ConfigFileFormatStep>emptyList();
  }

}
