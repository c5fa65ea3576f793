/*
 * Base for a single upgrade step, which ConfigUpgrader drives in the order init, beforeStep,
 * executeOnModule for each active module, then afterStep. Subclasses supply the per-module work
 * and a description. Steps count as platform steps unless passed through configureAppSteps, which
 * changes the category shown in step descriptions.
 */
package com.elnovio.tools.upgrade2;

import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public abstract class ConfigUpgraderStep {
  // true unless the step is marked as an app step by configureAppSteps
  private boolean _platformStep = true;
  private String _appName;

  public void beforeStep() throws Exception {
  }

  public abstract void executeOnModule(TDirectory module) throws Exception;

  public void afterStep() throws Exception {
  }

  public abstract String getDescription();

  public void init(ConfigUpgrader upgrader) {
    _appName = upgrader.getAppName();
  }

  public String getAppName() {
    return _appName;
  }

  public boolean isProcessModulesInReverse() {
    return false;
  }

  /**
   * Does nothing when the old file is missing; otherwise it creates the new file's parent
   * directory first so the move has a place to land. Both names are relative to the module.
   */
  protected static void logFileMove(TDirectory module, String oldFileName, String newFileName) throws TIoException {
    TFile oldFile = module.file(oldFileName);
    if (oldFile.exists()) {
      TFile newFile = module.file(newFileName);
      UpgraderLogger.info("Moving file in module " + module.name() + " from " + oldFileName + " to " + newFileName);
      newFile.parent().ensureExists();
      oldFile.moveTo(newFile);
    }
  }

  protected static void logDirMove(TDirectory module, String oldDirName, String newDirName) throws TIoException {
    TDirectory oldDir = module.dir(oldDirName);
    if (oldDir.exists()) {
      TDirectory newDir = module.dir(newDirName);
      UpgraderLogger.info("Moving directory in module " + module.name() + " from " + oldDirName + " to " + newDirName);
      newDir.parent().ensureExists();
      oldDir.moveTo(newDir);
    }
  }

  public boolean isPlatformStep() {
    return _platformStep;
  }

  /**
   * Marks every step in the list as an app step and returns the same list, so it can wrap a list
   * built inline.
   */
  public static <T extends ConfigUpgraderStep> List<? extends T> configureAppSteps(List<? extends T> steps) {
    for (ConfigUpgraderStep step : steps) {
      step._platformStep = false;
    }
    return steps;
  }
}
