/*
 * Upgrade step that makes sure the staging directory exists, then extracts the new localized
 * module file into it and records the extraction. extractFolder is not declared here and comes
 * from the superclass.
 */
package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.util.List;

public class CopyNewModuleToStagingDir extends UpgradeBaseStep {
  @Override
  public String getName() {
    return "Copy New Module To Staging Directory";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    IDirectory iStagingDirectory = ModuleInstallerContext.getStagingDirectory();

    if(!iStagingDirectory.exists()) {
      // When the parent is missing, mkdirs builds the whole path, including the staging directory
      // itself, before create is called.
      if(!iStagingDirectory.getParent().exists()) {
        iStagingDirectory.toJavaFile().mkdirs();
      }
      iStagingDirectory.create();
    }

    IFile newModule = ModuleInstallerContext.getLocalizedModuleFile();

    try {
      extractFolder(newModule, iStagingDirectory);
      _result.addStep(ChangeStep.extract(newModule, iStagingDirectory));
    } catch (Exception e) {
      _result.addError(newModule, e.getMessage(), e);
    }


    return _result;
  }
}
