/*
 * Defines a formatting step that, for one module, walks the files under a fixed relative directory
 * and rewrites each file that its own accept filter admits. Subclasses supply the filter, the
 * per-file rewrite and a description, while the walk and the "Reformat: " description prefix stay
 * final here; for example "Reformat PCF Files" is reported as "Reformat: Reformat PCF Files".
 */
package com.elnovio.tools.format;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.pl.file.DirectoryTreeVisitor;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;

public abstract class ConfigFileFormatStep extends ConfigUpgraderStep implements TFileFilter {
  /**
   * Directory relative to the module root; a module that lacks it is skipped without error.
   */
  protected final String _relDir;

  public ConfigFileFormatStep(String relDir) {
    _relDir = relDir;
  }

  @Override
  public final void executeOnModule(TDirectory module) throws java.lang.Exception {
    TDirectory reformatRootDir = module.dir(_relDir);
    if (reformatRootDir.exists()) {
      reformatRootDir.visit(new DirectoryTreeVisitor() {
        @Override
        public void run(TFile file) throws TIoException {
          if (ConfigFileFormatStep.this.accept(file)) {
            ConfigFileFormatStep.this.doFile(file);
          }
        }
      });
    }
  }

  @Override
  public final String getDescription() {
    return "Reformat: " + getDescriptionOfFilesToFormat();
  }

  public abstract void doFile(TFile file) throws TIoException;

  public abstract String getDescriptionOfFilesToFormat();
}
