/*
 * Writes the new version of a file over both the module copy and the staging copy, creating either
 * target and its parent directories first when missing. The two copies run independently, and each
 * records a step on success or an error on failure.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler;

import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeHandlerBase;

import gw.fs.IFile;

import java.io.InputStream;
import java.io.OutputStream;

import org.h2.util.IOUtils;

public class CopyNewFileToModuleUpgradeHandler extends UpgradeHandlerBase {

  public CopyNewFileToModuleUpgradeHandler(IFile moduleFile, IFile newFile, IFile stagingFile) {
    setModuleFile(moduleFile);
    setNewFile(newFile);
    setStagingFile(stagingFile);
  }

  @Override
  public Result execute() {
    // Clearing first keeps steps and errors from an earlier execute out of this run's Result.
    _result.clearAll(); // just in case.
    // Ensure that the module and staging files exists.
    if (!this._moduleFile.exists()) {
      if (!this._moduleFile.getParent().exists()) {
        // Recursively ensure the existence of the parent directory.
        this._moduleFile.getParent().toJavaFile().mkdirs();
      }
      this._moduleFile.create();
    }
    if (!this._stagingFile.exists()) {
      if (!this._stagingFile.getParent().exists()) {
        this._stagingFile.getParent().toJavaFile().mkdirs();
      }
      this._stagingFile.create();
    }
    // Copy to module directory
    try (InputStream in = this._newFile.openInputStream(); OutputStream out = this._moduleFile.openOutputStream()) {
      IOUtils.copy(in, out);
      _result.addStep(ChangeStep.copyToModule(_newFile, _moduleFile));
    } catch (Exception e) {
      // A failed module copy is only recorded, so the staging copy below still runs and the Result
      // may hold both a step and an error.
      _result.addError(this._newFile, e.getMessage(), e);
    }
    // Copy to staging directory
    try (InputStream in = this._newFile.openInputStream(); OutputStream out = this._stagingFile.openOutputStream()) {
      IOUtils.copy(in, out);
      _result.addStep(ChangeStep.copyToStaging(_newFile, _stagingFile));
    } catch (Exception e) {
      _result.addError(this._newFile, e.getMessage(), e);
    }
    return _result;
  }
}
