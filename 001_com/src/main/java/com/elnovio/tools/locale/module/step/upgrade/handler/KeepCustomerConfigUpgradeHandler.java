/*
 * Leaves the module file unchanged and reports that choice as a single no-action step, after
 * clearing any earlier contents of the handler's Result.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler;

import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeHandlerBase;

import gw.fs.IFile;

public class KeepCustomerConfigUpgradeHandler extends UpgradeHandlerBase {

  public KeepCustomerConfigUpgradeHandler(IFile moduleFile) {
    setModuleFile(moduleFile);
  }

  @Override
  public Result execute() {
    _result.clearAll();
    _result.addStep(ChangeStep.noAction(_moduleFile));
    return _result;
  }
}
