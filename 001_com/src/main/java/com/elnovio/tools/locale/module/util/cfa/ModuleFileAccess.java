/*
 * Abstracts module and configuration lookups for files, with production and testing
 * implementations.
 */
package com.elnovio.tools.locale.module.util.cfa;

import gw.fs.IFile;

public interface ModuleFileAccess {

  public boolean isInModule (IFile file, String moduleName);

  public boolean isInConfiguration (IFile file);

  public IFile getShadowFileInConfiguration (String relativePath);

}
