/*
 * Answers the same questions from ModuleInstallerContext: configuration checks go to its
 * configuration module, and module checks compare against a directory named after the module under
 * its module root.
 */
package com.elnovio.tools.locale.module.util.cfa;

import com.elnovio.tools.locale.module.ConfigurationModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;

import gw.fs.IDirectory;
import gw.fs.IFile;

public class ModuleFileAccessTestingImpl implements ModuleFileAccess {

  public IFile getShadowFileInConfiguration ( String relativePath ) {
    ConfigurationModule configModule = ModuleInstallerContext.getConfigModule();

    // With no configuration module set, lookups find nothing and return null.
    if ( configModule != null && configModule.hasFile ( relativePath ) ) {
      return configModule.getFile ( relativePath );
    }

    return null;
  }

  public boolean isInConfiguration ( IFile file ) {
    ConfigurationModule configModule = ModuleInstallerContext.getConfigModule();
    if ( configModule != null && configModule.hasFile ( file ) ) {
      return true;
    }
    return false;
  }

  public boolean isInModule ( IFile file, String moduleName ) {
    if ( file.exists() ) {
      // The file counts as in the module only if it exists, the module's directory exists, and the
      // file is a descendant of that directory.
      IDirectory theModuleRoot = ModuleInstallerContext.getModuleRoot().dir(moduleName);
      if ( theModuleRoot.exists() && file.isDescendantOf(theModuleRoot)) {
        return true;
      }
    }
    return false;
  }
}
