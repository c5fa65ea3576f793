/*
 * Contract for one per-file upgrade action: set the base, module, new and staging files, then call
 * execute to get a Result.
 */
package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.change.Result;

import gw.fs.IFile;

import java.io.IOException;

public interface UpgradeHandler {

  void setBaseFile(IFile baseFile);

  void setModuleFile(IFile moduleFile);

  void setNewFile(IFile newFile);

  void setStagingFile(IFile stagingFile);

  Result execute() throws IOException;

}
