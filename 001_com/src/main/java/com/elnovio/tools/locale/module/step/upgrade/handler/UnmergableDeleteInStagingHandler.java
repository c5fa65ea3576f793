/*
 * Removes only the staging copy of a file, leaving the module file in place, and records either a
 * delete step or an error.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler;

import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeHandlerBase;

import gw.fs.IFile;

public class UnmergableDeleteInStagingHandler extends UpgradeHandlerBase {

  public UnmergableDeleteInStagingHandler(IFile baseFile, IFile stagingFile, IFile newFile) {
    setBaseFile(baseFile);
    setStagingFile(stagingFile);
    setNewFile(newFile);
  }

  @Override
  public Result execute() {
    _result.clearAll();
    try {
      // A false return and a thrown exception both become an error, and the thrown exception is
      // attached to its error.
      if (this._stagingFile.delete()) {
        _result.addStep(ChangeStep.deleteInStaging(_stagingFile));
      } else {
        _result.addError(_stagingFile, "Unable to delete the file");
      }
    } catch (Exception e) {
      _result.addError(_stagingFile, e.getMessage(), e);
    }
    return _result;
  }
}
