/*
 * Copies every application localized module file that matches the include wildcards into the
 * configuration module at the same relative path. It performs none of the shadow-file or OOTB
 * checks that CopyToConfigurationModule does, so matching configuration files are overwritten
 * whatever their origin.
 */
package com.elnovio.tools.locale.module.step.install;

import com.elnovio.tools.locale.module.AppLocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;
import com.elnovio.tools.locale.module.util.WildcardInclusiveResourceFilter;
import com.elnovio.tools.locale.module.util.WildcardResourceFilter;

import gw.fs.IFile;
import gw.pl.util.FileUtil;

import java.util.Arrays;
import java.util.List;

public class ForceCopyToConfigurationModule extends AbstractStep {

  /**
   * With the no-argument constructor the filter gets no include patterns.
   */
  private String [] _includeFiles = new String[0];

  public ForceCopyToConfigurationModule() {
  }

  public ForceCopyToConfigurationModule(String [] include) {
    this();
    // Copies the caller's array, so later changes to it do not alter the patterns.
    _includeFiles = Arrays.copyOf(include, include.length);
  }

  @Override
  public String getName() {
    return "Force Copy Files to the Configuration Module";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    ModuleInstallerContext.ensureAppLocalizedModule(false);

    AppLocalizedModule appLocModule = ModuleInstallerContext.getAppLocalizedModule();
    WildcardResourceFilter _includeResourceFilter = new WildcardInclusiveResourceFilter(_includeFiles, appLocModule.getModuleIDirectory());
    List<IFile> includedFilesList = ModuleInstallerUtil.getFileChildren(_includeResourceFilter);
    for (IFile file : includedFilesList) {
      String relativePath = ModuleInstallerUtil.generateRelativePath(file, appLocModule.getModuleIDirectory());
      // The target is resolved directly in the configuration module, whether or not a file already
      // exists there.
      IFile configFile = ModuleInstallerContext.getConfigModule().getFile(relativePath);
      try {
        FileUtil.copyFile(file, configFile.toJavaFile());
        _result.addStep(ChangeStep.copy(file, configFile));
      } catch (Exception e) {
        // Records the failure per file; the loop goes on with the remaining files.
        _result.addError(e.getMessage(), e);
      }
    }
    return _result;
  }
}
