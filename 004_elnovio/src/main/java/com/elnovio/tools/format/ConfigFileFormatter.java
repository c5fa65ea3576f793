/*
 * Supplies and runs the ordered formatting steps for a module's config files. getInstance picks a
 * product-specific subclass by naming convention when one can be loaded, otherwise this default;
 * execute runs each step from getSteps against the module directory in list order.
 */
package com.elnovio.tools.format;

import com.google.common.collect.Lists;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.tools.upgrade2.IConfigUpgraderStepList;
import com.elnovio.util.ExceptionUtil;

import java.util.List;

import net.sf.cotta.TDirectory;

public class ConfigFileFormatter implements IConfigUpgraderStepList {

  public static final ConfigFileFormatter getInstance(String productCode) {
    String className = ConfigFileFormatter.class.getName();
    // Prefixes the simple class name with the upper-cased product code, e.g. product code cc turns
    // ...ConfigFileFormatter into ...CCConfigFileFormatter in the same package.
    className = className.replaceFirst(
        ConfigFileFormatter.class.getSimpleName() + "$", productCode.toUpperCase() + ConfigFileFormatter.class.getSimpleName());

    try {
      Class clazz = Class.forName(className);
      return (ConfigFileFormatter) clazz.newInstance();
    }
    catch (ClassNotFoundException e) {
      LoggerCategory.CONFIG.info("No app-specific config file formatter class named " + className + " - using default config file formatter");
      return new ConfigFileFormatter();
    }
    catch (Exception e) {
      ExceptionUtil.throwUnchecked(e);
      return null;
    }
  }


  public final void execute(TDirectory moduleDir) throws Exception {
    for (ConfigFileFormatStep step : getSteps()) {
      step.executeOnModule(moduleDir);
    }
  }

  /**
   * Typelist sorting runs before the reformat steps for the same directories, and CR stripping
   * runs last across the whole config tree.
   */
  public List<ConfigFileFormatStep> getSteps() {
    return Lists.newArrayList(
          new SortTypelistsStep("config/metadata")
        , new SortTypelistsStep("config/extensions")
        , new ReformatXMLStep("Reformat Metadata Files", ".*\\.[e|t][i|t][i|x]", "config/metadata")
        , new ReformatXMLStep("Reformat Extensions Files", ".*\\.[e|t][i|t][i|x]", "config/extensions")
        , new ReformatXMLStep("Reformat PCF Files", ".*\\.pcf", "config/web/pcf")
        , new FixDisplayNamesStep()
        , new ReformatXMLStep("Reformat Workflow Files", ".*\\.xml", "config/workflow")
        , new ReformatXMLStep("Reformat Localization File", "localization\\.xml", "config/locale")
        , new ReformatXMLStep("Reformat Plugin Files", ".*\\.xml", "config/plugin/registry")
        , new ReformatXMLStep("Reformat Field Validator Files", ".*\\.xml", "config/fieldvalidators")
        ,new StripCRsStep()
    );
  }

}
