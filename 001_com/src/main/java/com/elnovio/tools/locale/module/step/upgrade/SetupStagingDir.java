package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IDirectory;

import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Sub-steps:
 * <ol>
 * <li> Remove any existing staging directory.
 * <li> Copy the module directory to staging.
 * </ol>
 */
public class SetupStagingDir extends UpgradeBaseStep {
  @Override
  public String getName() {
    return "Set up the Staging Directory";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    // Steps are added as we execute.
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    IDirectory iStagingDirectory = ModuleInstallerContext.getStagingDirectory();
    // Make sure we have a fresh staging directory. We do not want to accidently use old stuff when debugging through a build.
    if (iStagingDirectory.exists()) {
      try {
        FileUtils.deleteDirectory(iStagingDirectory.toJavaFile());
      } catch (Exception e) {
        _result.addError(iStagingDirectory, e.getMessage(), e);
      }
    }
    // Staging is filled only after the old directory was removed, so files from an earlier run
    // never mix with the fresh copy.
    if (!_result.hasError()) {
      ModuleInstallerUtil.ensureDirectoryExists(iStagingDirectory);
      String moduleName = ModuleInstallerContext.getLocalizedModuleName();
      IDirectory currentModuleIDir = ModuleInstallerContext.getRootDirectory().dir("modules").dir(moduleName);
  
      // Copy to staging directory
      try {
        // This copies the contents of the module directory, so staging mirrors the module before
        // any per-file handler changes it.
        FileUtils.copyDirectory(currentModuleIDir.toJavaFile(), iStagingDirectory.toJavaFile());
        _result.addStep(ChangeStep.copyToStaging(currentModuleIDir, iStagingDirectory));
      } catch (Exception e) {
        _result.addError(currentModuleIDir, e.getMessage(), e);
      }
    }
    return _result;
  }
}
