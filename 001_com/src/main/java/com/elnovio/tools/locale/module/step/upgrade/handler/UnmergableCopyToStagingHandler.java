/*
 * Copies the new version of a file into staging only, leaving the module directory alone. The
 * staging file and its parent directories are created when missing. A missing new file or a failed
 * copy is recorded as an error instead of a step.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler;

import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeHandlerBase;

import gw.fs.IFile;

import java.io.InputStream;
import java.io.OutputStream;

import org.h2.util.IOUtils;

public class UnmergableCopyToStagingHandler extends UpgradeHandlerBase {

  public UnmergableCopyToStagingHandler(IFile baseFile, IFile stagingFile, IFile newFile) {
    setBaseFile(baseFile);
    setStagingFile(stagingFile);
    setNewFile(newFile);
  }

  @Override
  public Result execute() {
    // copy to staging
    _result.clearAll();
    if (this._newFile.exists()) {
      // copy to staging
      // Ensure that the staging exists.
      if (!this._stagingFile.exists()) {
        if (!this._stagingFile.getParent().exists()) {
          // Recursively ensure the existence of the parent directory.
          this._stagingFile.getParent().toJavaFile().mkdirs();
        }
        this._stagingFile.create();
      }
      // Both streams close automatically, even when the copy throws, before the error is recorded.
      try (InputStream in = this._newFile.openInputStream(); OutputStream out = this._stagingFile.openOutputStream()) {
        IOUtils.copy(in, out);
        _result.addStep(ChangeStep.copyToStaging(_newFile, _stagingFile)); // Capture all changes we made.
      } catch (Exception e) {
        _result.addError(this._newFile, e.getMessage(), e);
      }
    }
    else {
      // A missing new file produces an error with no step, and staging is left untouched.
      _result.addError(this._newFile, "The file to copy was not found");
    }
    return _result;
  }
}
