/*
 * Upgrade step that does all its work once in beforeStep: it builds a ConfigMergeList from the
 * active and target configs, compiles it and applies the automatable changes, so the per-module
 * hook is left empty.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.tools.upgrade2.merge.ConfigMergeList;

import net.sf.cotta.TDirectory;

public class CompileMergeListUpgradeStep extends IncreasedAccessConfigUpgraderStep {
  private IAppConfig _activeAppConfig;

  @Override
  public void init(ConfigUpgrader upgrader) {
    super.init(upgrader);
    // Captured here because ConfigUpgrader calls init before beforeStep, and beforeStep reads this
    // field.
    _activeAppConfig = upgrader.getActiveAppConfig();
  }

  @Override
  public void beforeStep( ) throws Exception{
    super.beforeStep();

    ConfigMergeList mergeList = new ConfigMergeList(getAppName(), _activeAppConfig, getTargetAppConfig(), null);
    mergeList.compile();

    mergeList.doAutomatableChanges();
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
  }

  @Override
  public String getDescription() {
    return "Compile the list of changes";
  }
}
