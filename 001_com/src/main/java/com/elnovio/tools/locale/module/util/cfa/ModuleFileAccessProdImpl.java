/*
 * Answers module-membership questions for files through ConfigFileAccess.util, with the customer
 * module standing for the configuration.
 */
package com.elnovio.tools.locale.module.util.cfa;

import com.elnovio.commons.config.APIConfigFileAccess;
import com.elnovio.commons.file.IResourceUtil;
import com.elnovio.modules.ConfigFileAccess;

import gw.fs.IFile;

import java.io.File;

public class ModuleFileAccessProdImpl implements ModuleFileAccess {

  public IFile getShadowFileInConfiguration ( String relativePath ) {
    ConfigFileAccess.INSTANCE.get();
    String customerModuleName = ConfigFileAccess.util.getCustomerModule();
    File shadowFile = APIConfigFileAccess.INSTANCE.getConfigFile ( relativePath );

    // A file is returned only if the path resolves to an existing file, a customer module is set,
    // and the file lies in that module; every other case gives null.
    if ( shadowFile != null &&
      shadowFile.exists() &&
      customerModuleName != null &&
      ConfigFileAccess.util.isFileInModule ( shadowFile, customerModuleName ) ) {
      return IResourceUtil.toIFile ( shadowFile );
    }

    return null;
  }

  public boolean isInConfiguration ( IFile file ) {
    // A missing file or an unset customer module yields false.
    if ( file.exists() ) {
      String customerModuleName = ConfigFileAccess.util.getCustomerModule();
      if ( customerModuleName != null && ConfigFileAccess.util.isFileInModule ( file.toJavaFile(), customerModuleName ) ) {
        return true;
      }
    }
    return false;
  }

  public boolean isInModule ( IFile file, String moduleName ) {
    if ( file.exists() && ConfigFileAccess.util.isFileInModule ( file.toJavaFile(), moduleName ) ) {
      return true;
    }
    return false;
  }

}
