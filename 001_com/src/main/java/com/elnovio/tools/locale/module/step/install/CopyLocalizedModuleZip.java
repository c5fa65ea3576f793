/*
 * Install step that copies the localized module's source path over the installer zip file location
 * held by ModuleInstallerContext. Any failure is recorded as an error in the shared _result
 * instead of being thrown, and execute returns that result either way.
 */
package com.elnovio.tools.locale.module.step.install;

import com.elnovio.tools.locale.module.LocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class CopyLocalizedModuleZip extends AbstractStep {
  @Override
  public String getName() {
    return "Copy the Localized Module Installer to the Application";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    // Returns only what execute has already recorded in _result.
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    // Closes the configuration module's open zips before the copy. The configuration module may be
    // absent, which is why it is checked for null.
    if (ModuleInstallerContext.getConfigModule() != null) {
      ModuleInstallerContext.getConfigModule().closeAllZips();
    }
    LocalizedModule langModule = ModuleInstallerContext.getLocalizedModule();
    IDirectory localizedModuleZip = langModule.getModuleIDirectory();
    IFile targetModulePath = ModuleInstallerContext.getInstallerZipFile();

    try {
      // REPLACE_EXISTING overwrites an installer file left by an earlier run; without it
      // Files.copy throws FileAlreadyExistsException when the target exists.
      Files.copy(localizedModuleZip.toJavaFile().toPath(), targetModulePath.toJavaFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
      ChangeStep step = ChangeStep.copy(localizedModuleZip, targetModulePath);
      _result.addStep(step);
    } catch (Exception e) {
      _result.addError(localizedModuleZip, e.toString(), e);
    }
    return _result;
  }
}
