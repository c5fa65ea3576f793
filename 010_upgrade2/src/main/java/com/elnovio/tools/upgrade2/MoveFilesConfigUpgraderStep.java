/*
 * Moves files inside a module from old to new relative paths that a subclass supplies through
 * getMovePairs, one pair at a time, and never replaces an existing target.
 */
package com.elnovio.tools.upgrade2;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

public abstract class MoveFilesConfigUpgraderStep extends ConfigUpgraderStep {

  protected static class MovePair {
    private TPath from;
    private TPath to;

    public MovePair(TPath from, TPath to) {
      this.from = from;
      this.to = to;
    }

  }

  protected abstract MovePair[] getMovePairs();
  
  public void executeOnModule(TDirectory module) throws Exception {
    for (MovePair pair : getMovePairs()) {
      TFile oldCheckFile = module.file(pair.from);
      TFile newCheckFile = module.file(pair.to);
      // When the target already exists, the source is left where it is and the earlier result
      // stays intact. When the source is missing, there is nothing to move.
      if (oldCheckFile.exists() && !newCheckFile.exists()) {
        oldCheckFile.moveTo(newCheckFile);
      }
    }
  }

}
