package com.elnovio.tools.upgrade2;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

/**
 * ConfigUpgrader calls init, beforeStep, executeOnModule once per module, then afterStep.
 */
public abstract class ConfigUpgraderStep {
  /**
   * Null until init has been called.
   */
  private String _appName;

  public void beforeStep() throws Exception {
    // do nothing
  }

  abstract public void executeOnModule(TDirectory module) throws Exception;

  public void afterStep() throws Exception {
    // do nothing
  }

  abstract public String getName();

  public void init(ConfigUpgrader upgrader) {
    _appName = upgrader.getAppName();
  }

  public String getAppName() {
    return _appName;
  }

  /**
   * Override to return true to get the modules in reverse of getModules order.
   */
  public boolean isProcessModulesInReverse() {
    return false;
  }

  /**
   * Utility method for moving a file to become a different file and logging
   * it.
   *
   * @param module      The module in which the file to be moved resides.
   * @param oldFileName The name of the file as it is initially encountered.
   * @param newFileName The name of the file as it should become.
   * @throws TIoException If Cotta encounters an error while creating the destination directory or moving the file.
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

  /**
   * Utility method for moving a directory to become a different directory and logging
   * it.
   *
   * @param module      The module in which the directory to be moved resides.
   * @param oldDirName  The name of the directory as it is initially encountered.
   * @param newDirName  The name of the directory as it should become.
   * @throws TIoException If Cotta encounters an error while creating the destination directory or moving the directory.
   */
  protected static void logDirMove(TDirectory module, String oldDirName, String newDirName) throws TIoException {
    TDirectory oldDir = module.dir(oldDirName);
    if (oldDir.exists()) {
      TDirectory newDir = module.dir(newDirName);
      UpgraderLogger.info("Moving directory in module " + module.name() + " from " + oldDirName + " to " + newDirName);
      newDir.parent().ensureExists();
      oldDir.moveTo(newDir);
    }
  }

}
