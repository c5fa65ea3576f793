/*
 * Extracts the module-named subdirectory of the localized module into the application module root,
 * creating the module directory first. Each file is written to its matching relative path under
 * the root. A single extract step for the whole tree is recorded only when _result has no errors,
 * so a partial extraction leaves only error entries.
 */
package com.elnovio.tools.locale.module.step.install;

import com.elnovio.tools.locale.module.LocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ExtractModule extends AbstractStep {

  @Override
  public String getName() {
    return "Extract Module to the Application";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    LocalizedModule module = ModuleInstallerContext.getLocalizedModule();
    String moduleName = module.getName();
    IDirectory rootModuleDir = ModuleInstallerContext.getModuleRoot();
    IDirectory newModuleDir = rootModuleDir.dir(moduleName);
    // Creates the same directory that newModuleDir refers to, so later steps can write into it.
    rootModuleDir.dir(moduleName).create();
    IDirectory moduleInZipIDir = module.getModuleIDirectory().dir(moduleName);
    List<IFile> fileList = ModuleInstallerUtil.getFileChildren(moduleInZipIDir);
    for (IFile file : fileList) {
      // The path is taken relative to the module directory, not to moduleInZipIDir, so it keeps
      // the module-name segment. That is why resolving it against rootModuleDir places the file
      // under newModuleDir.
      String relPath = ModuleInstallerUtil.generateRelativePath(file, module.getModuleIDirectory());
      IFile targetFile = rootModuleDir.file(relPath);
      // Creates missing parent directories first so that files nested at any depth can be opened
      // for writing.
      targetFile.getParent().toJavaFile().mkdirs();
      try (InputStream in = file.openInputStream()){
        try(OutputStream out = targetFile.openOutputStream()){
          IOUtils.copy(in, out);
        }
      } catch (Exception e) {
        // Keeps only the exception text, then continues with the next file.
        _result.addError(e.toString());
      }
    }

    if (!_result.hasError()) {
      //mark everything extracted
      ChangeStep step = ChangeStep.extract(moduleInZipIDir, newModuleDir);
      _result.addStep(step);
    }
    return _result;
  }
}
