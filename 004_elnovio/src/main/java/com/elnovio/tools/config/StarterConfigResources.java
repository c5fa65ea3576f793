/*
 * Copies a fixed set of config resources into a module directory. Each key's source is resolved
 * through ConfigFileAccess and its destination is the key's path under the module. Subclasses
 * change the set by overriding the two protected list methods, while the final copy methods keep
 * the same rules: locked keys are skipped with a warning, and keys whose source does not exist are
 * skipped silently.
 */
package com.elnovio.tools.config;

import com.google.common.collect.Lists;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.pl.config.PLConfigResourceKeys;

import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

/**
 * Set of config files and directories copied into a new, empty module.
 */
public class StarterConfigResources {

  /**
   * A new list is built on each call, so a subclass override can take the result of super and add
   * to it.
   */
  protected List<SingleFileKey> getSingleFilesToCopy() {
    return Lists.newArrayList(
        PLConfigResourceKeys.CONFIG_XML,
        PLConfigResourceKeys.LOGGING_PROPERTIES_FILE
    );
  }

  protected List<SingleDirKey> getSingleDirsToCopy() {
    return Lists.newArrayList(
        PLConfigResourceKeys.DOCUMENT_TEMPLATES,
        PLConfigResourceKeys.EMAIL_TEMPLATES,
        PLConfigResourceKeys.NOTE_TEMPLATES
    );
  }

  final void copyFilesTo(TDirectory module) throws TIoException {
    for (SingleFileKey key : getSingleFilesToCopy()) {
      if (key.isLocked()) {
        LoggerCategory.CONFIG.warn("Not copying " + key.getPath() + " because it's a locked resource");
        continue;
      }

      // The source is taken from wherever ConfigFileAccess resolves the key, then wrapped as a
      // physical cotta file so it can be copied.
      TFile srcFile = TFileFactory.physicalFile(ConfigFileAccess.INSTANCE.get().getFile(key));
      if (srcFile.exists()) {
        TFile destFile = module.file(key.getPath());
        LoggerCategory.CONFIG.info("Copying " + srcFile.path() + " to " + destFile.path());
        srcFile.copyTo(destFile);
      }
    }
  }

  final void copyDirsTo(TDirectory module) throws TIoException {
    for (SingleDirKey key : getSingleDirsToCopy()) {
      if (key.isLocked()) {
        LoggerCategory.CONFIG.warn("Not copying " + key.getPath() + " because it's a locked resource");
        continue;
      }

      // A directory key resolves to an object whose backing directory gives the physical location
      // that is merged into the module.
      TDirectory srcDir = TFileFactory.physicalDir(ConfigFileAccess.INSTANCE.get().getDir(key).getBackingDir());
      if (srcDir.exists()) {
        TDirectory destDir = module.dir(key.getPath());
        LoggerCategory.CONFIG.info("Copying " + srcDir.path() + " to " + destDir.path());
        srcDir.mergeTo(destDir);
      }
    }
  }
}
