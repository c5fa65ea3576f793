/*
 * Deletes a file from both the module directory and the staging directory. It records a step for
 * each delete that succeeds and an error naming the path for each one that returns false.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler;

import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeHandlerBase;

import gw.fs.IFile;

public class DeleteFileUpgradeHandler extends UpgradeHandlerBase {

  public DeleteFileUpgradeHandler(IFile moduleFile, IFile stagingFile) {
    setModuleFile(moduleFile);
    setStagingFile(stagingFile);
  }

  @Override
  public Result execute() {
    _result.clearAll(); // just in case.
    try {
      if (this._moduleFile.delete()) {
        _result.addStep(ChangeStep.deleteInModule(_moduleFile));
      } else {
        _result.addError(this._moduleFile, "Unable to delete: " + this._moduleFile.getPath().getPathString());
      }
      if (this._stagingFile.delete()) {
        _result.addStep(ChangeStep.deleteInStaging(_stagingFile));
      } else {
        _result.addError(this._stagingFile, "Unable to delete: " + this._stagingFile.getPath().getPathString());
      }
    } catch (Exception e) {
      // An exception from either delete skips whatever remains, so a throw on the module file
      // leaves the staging file untouched.
      _result.addError(e.getMessage(), e);
    }
    return _result;
  }
}
