package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.upgrade2.config.ConfigUpgradeParameterMap;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;

import java.util.HashMap;

import net.sf.cotta.TDirectory;

/**
 * Abstract parent class for upgrade steps that need the default application currency.
 * Its executeOnModule() implementation calls initializeOnModule(), so subclasses
 * should call the super class' executeOnModule() first.
 */
public abstract class AbstractPCDiamondCurrencyConfigUpgradeStep extends AbstractPCDiamondConfigUpgradeStep {
  /**
   * Null until initializeOnModule runs.
   */
  private String _defaultCurrencyCode;

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    initializeOnModule(module);
  }

  /**
   * Reads the currency from the module's config parameters and fails fast if it is not defined.
   * This way subclasses that call super.executeOnModule first always get a non-null
   * getDefaultCurrencyCode().
   */
  protected void initializeOnModule(TDirectory module) throws Exception {
    ConfigUpgradeParameterMap map = new ConfigUpgradeParameterMap(new HashMap<String, ParameterKey>());
    map.pushModule(module);

    _defaultCurrencyCode = (String) map.getParamValue((ParameterKey) PLConfigParameters.DefaultApplicationCurrency);
    if (_defaultCurrencyCode == null) {
      throw new IllegalStateException("Need to find a valid config.xml with Default Application Currency defined");
    }

    new VerifyValueTypeSetInProductModel().executeOnModule(module);
  }

  protected String getDefaultCurrencyCode() {
    return _defaultCurrencyCode;
  }


}
