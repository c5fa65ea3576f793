/*
 * Uninstall step that writes NOT_INSTALLED into the installed localized module's metadata and
 * reports the metadata XML as patched. execute fills the shared _result and generateChangeList
 * returns it, so the change list holds entries only after execute has run.
 */
package com.elnovio.tools.locale.module.step.uninstall;

import com.google.common.base.Preconditions;
import com.elnovio.tools.locale.module.AppLocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.node.MetadataNode;
import com.elnovio.tools.locale.module.step.AbstractStep;

import java.util.List;

public class MarkNotInstalled extends AbstractStep
{
  @Override
  public String getName() {
    return "Mark the localized module as uninstalled";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    AppLocalizedModule appLocModule = ModuleInstallerContext.getAppLocalizedModule();

    try {
      // Throws IllegalArgumentException when the context has no installed module. The catch below
      // records it as an error, and the error's message is null.
      Preconditions.checkArgument(appLocModule != null);
      appLocModule.writeInstallStatus(MetadataNode.InstallStatus.NOT_INSTALLED);
      _result.addStep(ChangeStep.patch(appLocModule.getMetadataXml()));
    } catch (Exception e) {
      _result.addError(e.getMessage(), e);
    }

    return _result;
  }
}
