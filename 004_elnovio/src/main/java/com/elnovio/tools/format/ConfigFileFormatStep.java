/*
 * Base for formatting steps that each rewrite files under one directory of a module:
 * executeOnModule walks that directory tree and hands every file the subclass accepts to doFile,
 * while getName builds the step's label from the subclass's description.
 */
package com.elnovio.tools.format;

import com.elnovio.commons.file.DirectoryTreeVisitor;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;

public abstract class ConfigFileFormatStep extends ConfigUpgraderStep implements TFileFilter {

  protected final String _relDir;

  public ConfigFileFormatStep(String relDir) {
    _relDir = relDir;
  }

  public final void executeOnModule(TDirectory module) throws Exception {
    TDirectory reformatRootDir = module.dir(_relDir);

    // A module lacking the directory is skipped with no error.
    if (reformatRootDir.exists()) {
      reformatRootDir.visit(new DirectoryTreeVisitor() {
        public void run(TFile file) throws TIoException {
          if (ConfigFileFormatStep.this.accept(file)) {
            ConfigFileFormatStep.this.doFile(file);
          }
        }
      });
    }
  }

  public final String getName() {
    return "Reformat: " + getDescriptionOfFilesToFormat();
  }

  public abstract String getDescriptionOfFilesToFormat();
  public abstract void doFile(TFile file) throws TIoException;
}
