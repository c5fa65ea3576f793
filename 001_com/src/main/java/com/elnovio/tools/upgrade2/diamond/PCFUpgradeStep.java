/*
 * Upgrades a module's PCF files to the current schema version, starting from the version given at
 * construction, by handing the module's config/web/pcf directory to PCFUpgrader; modules without
 * that directory are skipped.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pl.web.schema.upgrade.PCFUpgrader;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import java.io.File;

import net.sf.cotta.TDirectory;

/**
 * Upgrade all of the PCF files in an application.
 *
 */
public class PCFUpgradeStep
  extends ConfigUpgraderStep
{
  /**
   * Source schema version, used both in the upgrade call and in the step description.
   */
  private final int _fromVersion;

  public PCFUpgradeStep(int fromVersion) {
    _fromVersion = fromVersion;
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    String pcfPath = "config/web/pcf";
    TDirectory pcfDir = module.dir(pcfPath);
    if (pcfDir.exists()) {
      File pcfDirJavaFile = pcfDir.toJavaFile();
      PCFUpgrader.upgradePCFFiles(new File[]{pcfDirJavaFile}, getAppName(), _fromVersion);
    }
  }

  @Override
  public String getDescription() {
    return "Upgrade PCF Files From Schema Version " + _fromVersion + " To Current Version";
  }

  @Override
  public boolean isProcessModulesInReverse() {
    return true;
  }
}
