package com.elnovio.tools.upgrade2.config;

/**
 * {@link com.elnovio.pl.system.locale.SystemDisplayKeys Display keys} for the upgrade process that are read from
 * display key files named with the "productmodel" prefix.
 */
public class ProductModelConfigUpgradeDisplayKeys extends ConfigUpgradeDisplayKeys {
  /**
   * Override to return the value "productmodel"
   */
  @Override
  protected String getDisplayKeyFilePrefix() {
    // Display keys are then read from the productmodel-prefixed file in each locale directory
    // instead of the standard one.
    return "productmodel";
  }

}
