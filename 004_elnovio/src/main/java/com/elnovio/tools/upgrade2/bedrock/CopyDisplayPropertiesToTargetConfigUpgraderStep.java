/*
 * Copies locale display property files from the working configuration module into the target
 * configuration module. Only the module that the IS_CONFIGURATION predicate accepts is processed.
 * For each locale subdirectory of config/locale, the matching locale directory is created in the
 * target. Each file whose name ends in display.properties is then copied, but only when the target
 * lacks a file of that name, so files already in the target are kept.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.IncreasedAccessConfigUpgraderStep;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;

public class CopyDisplayPropertiesToTargetConfigUpgraderStep extends IncreasedAccessConfigUpgraderStep {

  @Override
  public void executeOnModule(final TDirectory module) throws Exception {
    if (IAppConfig.IS_CONFIGURATION.apply(module)) {
      final TDirectory targetConfigurationModule = getTargetConfigurationModule();
      final TDirectory localesDir = localesDir(module);
      if (localesDir.exists()) {
        for (final TDirectory localeDir : localesDir.listDirs()) {
          // The target locale directory is created even when the source locale has no matching
          // files.
          final TDirectory targetLocaleDir = localesDir(targetConfigurationModule).dir(localeDir.name()).ensureExists();
          for (final TFile displayPropertiesFile : displayPropertiesFiles(localeDir)) {
            final TFile targetDisplayPropertiesFile = targetLocaleDir.file(displayPropertiesFile.name());
            // Existing target files are never overwritten; the check is by file name only.
            if (!targetDisplayPropertiesFile.exists()) {
              displayPropertiesFile.copyTo(targetDisplayPropertiesFile);
            }
          }
        }
      }
    }
  }

  private TFile[] displayPropertiesFiles(final TDirectory localeDir) throws TIoException {
    return localeDir.listFiles(new TFileFilter() {
      public boolean accept(final TFile file) {
        // Any name ending in display.properties passes, for example "typelist.display.properties".
        return file.name().endsWith("display.properties");
      }
    });
  }

  private TDirectory localesDir(final TDirectory module) {
    return module.dir("config/locale");
  }

  /**
   * The first target module that the configuration predicate accepts is used; having none is an
   * error.
   */
  private TDirectory getTargetConfigurationModule() throws TIoException {
    for (final TDirectory module : getTargetAppConfig().getModules()) {
      if (IAppConfig.IS_CONFIGURATION.apply(module)) {
        return module;
      }
    }
    throw new IllegalStateException("Could not determine location of configuration module in target");
  }

  public String getDescription() {
    return "Copies the upgraded config/locale/<locale>/*.properties files from the upgrader's working configuration module to the target configuration module.";
  }
}
