/*
 * Moves the contents of config/rules/rules up into config/rules when the nested directory exists;
 * otherwise the module is left untouched.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.upgrade2.IncreasedAccessConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import net.sf.cotta.TDirectory;

public class MoveRulesStep extends IncreasedAccessConfigUpgraderStep
{
  private static final String ORIG_PATH = "config/rules/rules";
  private static final String TMP_PATH = "config/rules_upgrade";
  private static final String DEST_PATH = "config/rules";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    TDirectory source = module.dir(ORIG_PATH);
    if (source.exists()) {
      TDirectory tmpDir = module.dir(TMP_PATH);
      TDirectory destDir = module.dir(DEST_PATH);
      UpgraderLogger.info("Moving rules from " + source.path() + " to " + destDir.path() + " via " + tmpDir.path());
      // A temporary directory is needed because the destination contains the source; after this
      // move, everything left in config/rules is deleted before the rename.
      source.moveTo(tmpDir);
      destDir.deleteAll();
      tmpDir.moveTo(destDir);
    }
  }

  @Override
  public String getDescription() {
    return "Move all rules one directory up";
  }
}
