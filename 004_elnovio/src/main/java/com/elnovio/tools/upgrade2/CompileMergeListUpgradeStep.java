package com.elnovio.tools.upgrade2;

import com.elnovio.tools.upgrade2.merge.ConfigMergeList;

import net.sf.cotta.TDirectory;

/**
 * Compiles the list of differences between the active config and the
 * target config and applies the changes that can be automated.
 */
public class CompileMergeListUpgradeStep extends IncreasedAccessConfigUpgraderStep {

  private IAppConfig _activeAppConfig;

  @Override
  public void init(ConfigUpgrader upgrader) {
    super.init(upgrader);
    _activeAppConfig = upgrader.getActiveAppConfig();
  }

  @Override
  public void beforeStep() throws Exception {
    super.beforeStep();
    ConfigMergeList mergeList = new ConfigMergeList(getAppName(), _activeAppConfig, getTargetAppConfig(), null);
    mergeList.compile();
    mergeList.doAutomatableChanges();
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
  }

  @Override
  public String getName() {
    return "Compile the list of changes";
  }
}
