/*
 * Upgrade step that copies the staging directory's contents into the installed module at
 * modules/<name> under the project root and records the copy. FileUtils.copyDirectory overwrites
 * target files that have the same name and leaves files that are absent from staging in place.
 */
package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;

import gw.fs.IDirectory;

import java.util.List;

import org.apache.commons.io.FileUtils;

public class CopyModuleFromStaging extends UpgradeBaseStep
{
  @Override
  public String getName() {
    return "Copy Module Files form the Staging Directory";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    IDirectory iStagingDirectory = ModuleInstallerContext.getStagingDirectory();
    String moduleName = ModuleInstallerContext.getLocalizedModuleName();
    IDirectory installedModuleDir = ModuleInstallerContext.getRootDirectory().dir("modules").dir(moduleName);

    try {
      // A failure partway through may leave some files already copied. The error is recorded
      // against the staging directory.
      FileUtils.copyDirectory(iStagingDirectory.toJavaFile(), installedModuleDir.toJavaFile());
      _result.addStep(ChangeStep.copyToModule(iStagingDirectory, installedModuleDir));
    } catch (Exception e) {
      _result.addError(iStagingDirectory, e.getMessage(), e);
    }

    return _result;
  }
}
