/*
 * Uninstall step that retires the installed module's type list, then deletes its files, passing
 * the exclude list. It records the module directory as patched. The constructor copies the exclude
 * array, so later changes to the caller's array don't affect the step.
 */
package com.elnovio.tools.locale.module.step.uninstall;

import com.elnovio.tools.locale.module.AppLocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;

import java.util.Arrays;
import java.util.List;

public class SoftUninstallModule extends AbstractStep
{
  private String[] _excludeList;

  public SoftUninstallModule(String[] excludeList) {
    _excludeList = Arrays.copyOf(excludeList, excludeList.length);
  }

  @Override
  public String getName() {
    return "Soft uninstall the current localized module";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    AppLocalizedModule appLocModule = ModuleInstallerContext.getAppLocalizedModule();

    try {
      // Type lists are retired before files are deleted. If either call throws, the exception is
      // recorded and no patch step is added.
      appLocModule.retireTypeList();
      appLocModule.deleteFiles(_excludeList);
      _result.addStep(ChangeStep.patch(appLocModule.getModuleIDirectory()));
    } catch (Exception e) {
      _result.addError(e.getMessage(), e);
    }

    return _result;
  }
}
