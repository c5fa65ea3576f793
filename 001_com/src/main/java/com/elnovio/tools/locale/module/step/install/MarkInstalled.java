/*
 * Writes the INSTALLED status into the application localized module's metadata and records the
 * metadata.xml change as a patch. Any failure, including a missing module, is recorded as an error
 * rather than thrown.
 */
package com.elnovio.tools.locale.module.step.install;

import com.google.common.base.Preconditions;
import com.elnovio.tools.locale.module.AppLocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.node.MetadataNode;
import com.elnovio.tools.locale.module.step.AbstractStep;

import java.util.List;

public class MarkInstalled extends AbstractStep {
  @Override
  public String getName() {
    return "Mark the localized module as installed";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    // Runs before the module is fetched below.
    ModuleInstallerContext.ensureAppLocalizedModule(false);

    AppLocalizedModule appLocModule = ModuleInstallerContext.getAppLocalizedModule();
    try {
      //update metadata.xml
      Preconditions.checkArgument(appLocModule != null);
      appLocModule.writeInstallStatus(MetadataNode.InstallStatus.INSTALLED);
      // The patch is recorded only after writeInstallStatus returns normally.
      _result.addStep(ChangeStep.patch(appLocModule.getMetadataXml()));
    } catch (Exception e) {
      _result.addError(e.getMessage(), e);
    }
    return _result;
  }
}
