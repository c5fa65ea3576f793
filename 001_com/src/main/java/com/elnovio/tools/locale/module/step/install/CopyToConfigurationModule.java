/*
 * Copies the application localized module's files that match the include wildcards over their
 * shadow counterparts in the configuration module. A file is only copied when it has such a shadow
 * and the configuration module reports its relative path as OOTB. Unlike
 * ForceCopyToConfigurationModule, files without a shadow are skipped silently, with no step and no
 * error.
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

public class CopyToConfigurationModule extends AbstractStep {

  /**
   * With the no-argument constructor the filter gets no include patterns.
   */
  private String [] _includeFiles = new String[0];

  public CopyToConfigurationModule() {
  }

  public CopyToConfigurationModule(String [] include) {
    this();
    // Copies the caller's array, so later changes to it do not alter the patterns. A null array
    // throws here.
    _includeFiles = Arrays.copyOf(include, include.length);
  }

  @Override
  public String getName() {
    return "Copy Files to the Configuration Module";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    // Runs before the application localized module is read below.
    ModuleInstallerContext.ensureAppLocalizedModule(false);

    AppLocalizedModule appLocModule = ModuleInstallerContext.getAppLocalizedModule();
    WildcardResourceFilter _includeResourceFilter = new WildcardInclusiveResourceFilter(_includeFiles, appLocModule.getModuleIDirectory());
    List<IFile> includedFilesList = ModuleInstallerUtil.getFileChildren(_includeResourceFilter);
    for (IFile file : includedFilesList) {
      // The same relative path is used both to look up the shadow file and to check OOTB status,
      // so the two checks refer to the same resource.
      String relativePath = ModuleInstallerUtil.generateRelativePath(file, appLocModule.getModuleIDirectory());
      IFile configFile = ModuleInstallerContext.getMFA().getShadowFileInConfiguration(relativePath);
      if (configFile!=null) {
        //if this file is not in the base module, we won't copy over it.
        try {
          // Sits inside the try, so an exception from the OOTB check is recorded like a copy
          // failure.
          if (!ModuleInstallerContext.getConfigModule().isOOTB(relativePath)) {
            continue;
          }
          FileUtil.copyFile(file, configFile.toJavaFile());
          _result.addStep(ChangeStep.copy(file, configFile));
        } catch (Exception e) {
          // Records the failure per file and keeps looping, so one bad file does not stop the
          // rest.
          _result.addError(e.getMessage(), e);
        }
      }
    }
    return _result;
  }
}
