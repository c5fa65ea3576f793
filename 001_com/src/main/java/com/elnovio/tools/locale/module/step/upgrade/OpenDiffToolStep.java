/*
 * Upgrade step that launches the configured diff tool on the installed module directory and the
 * staging path so the user can compare them. It changes no files and adds no change steps. Its
 * result can only gain errors.
 */
package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;

import java.io.File;
import java.util.List;

public class OpenDiffToolStep extends UpgradeBaseStep
{
  @Override
  public String getName() {
    return "Open Difference Comparison Tool";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    String diffToolPath = ModuleInstallerContext.getUpgradeProperty("upgrader.diff.tool");
    String stagingPath = ModuleInstallerContext.getUpgradeProperty("upgrader.localized.staging.dir");
    String moduleName = ModuleInstallerContext.getLocalizedModule().getName();
    File modulePath = ModuleInstallerContext.getModuleRoot().dir(moduleName).toJavaFile();
    // The command is the tool, then the module path, then the staging path, joined by single
    // spaces. The staging path comes from the upgrade property, not from getStagingDirectory.
    String cmdLine = diffToolPath + " " + modulePath.getAbsolutePath() + " " + stagingPath;

    try {
      CmdLineUtil.execCmdLine(cmdLine);
    } catch (Exception e) {
      _result.addError(e.getMessage(), e);
    }

    return _result;
  }
}
