/*
 * Represents a configuration module, on disk or inside a zip, that can fill its own
 * reference-module list. autoSetReferenceModules loads the "base" folder of ../base.zip as a
 * configuration module and, given a localized module name, that module's zip from the same parent
 * folder. ModuleBase.isOOTB then compares files against them.
 */
package com.elnovio.tools.locale.module;

import com.google.common.base.Preconditions;
import com.elnovio.tools.locale.module.step.InstallType;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.jar.JarFileDirectoryImpl;

import org.apache.commons.lang.StringUtils;

public class ConfigurationModule extends ModuleBase {

  private static final String RELATIVE_TO_BASE_ZIP = "../base.zip";

  private static final String PATH_TO_MODULE_IN_BASE = "base";

  public ConfigurationModule(IDirectory module) {
    super(module);
  }

  public ConfigurationModule(IDirectory moduleIDir, JarFileDirectoryImpl zipRootIDir) {
    super(moduleIDir, zipRootIDir);
  }

  public ConfigurationModule(JarFileDirectoryImpl zipRootIDir) {
    super(zipRootIDir);
  }

  public void autoSetReferenceModules() {
    // With an empty name, only the base.zip reference is added.
    this.autoSetReferenceModules("");
  }

  public void autoSetReferenceModules(String locModuleName) {
    // Base configuration module from the zip next to this module
    IFile baseZip = getFile(ConfigurationModule.RELATIVE_TO_BASE_ZIP);

    // A missing base.zip throws IllegalStateException before any reference is added.
    Preconditions.checkState(baseZip.exists());
    final JarFileDirectoryImpl zipIDir = new JarFileDirectoryImpl(baseZip.toJavaFile());
    ModuleBase configModule = new ConfigurationModule(zipIDir.dir(ConfigurationModule.PATH_TO_MODULE_IN_BASE),
        zipIDir);
    _referenceModules.add(configModule);

    // Localized module to check OOTB
    if (StringUtils.isNotEmpty(locModuleName)) {

      // For example, the name "fr" resolves to "../fr.zip" next to this module. A zip that is not
      // there is skipped without error.
      String relativeLangBasePath = "../" + locModuleName + ".zip";
      IFile langBaseZip = getFile(relativeLangBasePath);
      if (langBaseZip.exists()) {
        // Building the LocalizedModule parses its metadata, pom and INSTALL step file right away,
        // so a malformed zip fails here.
        ModuleBase langModule = new LocalizedModule(new JarFileDirectoryImpl(langBaseZip.toJavaFile()), InstallType.INSTALL);
        _referenceModules.add(langModule);
      }
    }
  }


  public ConfigurationModule(IDirectory module, ConfigurationModule... refModules) {
    super(module, refModules);
  }
}
