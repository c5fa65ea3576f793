/*
 * Copies files inside a module from old to new relative paths that a subclass supplies through
 * getMovePairs, one pair at a time, and never overwrites an existing target.
 */
package com.elnovio.tools.upgrade2;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

public abstract class CopyFilesConfigUpgraderStep extends ConfigUpgraderStep {

  protected static class CopyPair {
    private TPath from;
    private TPath to;

    public CopyPair(TPath from, TPath to) {
      this.from = from;
      this.to = to;
    }

  }

  protected abstract CopyPair[] getMovePairs();
  
  public void executeOnModule(TDirectory module) throws Exception {
    for (CopyPair pair : getMovePairs()) {
      TFile oldCheckFile = module.file(pair.from);
      TFile newCheckFile = module.file(pair.to);
      // A pair is skipped when its source is missing or its target already exists, so running the
      // step again changes nothing that was already copied.
      if (oldCheckFile.exists() && !newCheckFile.exists()) {
        oldCheckFile.copyTo(newCheckFile);
      }
    }
  }

}
