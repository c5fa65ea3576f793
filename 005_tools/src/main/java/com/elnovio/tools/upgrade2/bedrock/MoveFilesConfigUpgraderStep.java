package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

/**
 * Moves each old file to its new location, but only if the old file exists and the new file does not exist yet.
 */
public abstract class MoveFilesConfigUpgraderStep extends ConfigUpgraderStep {

  protected static class MovePair {

    private TPath from;
    private TPath to;

    public MovePair( TPath from, TPath to ) {
      this.from = from;
      this.to = to;
    }
  }

  protected abstract MovePair[] getMovePairs();

  /**
   * Handles the pairs in array order. A move happens only when the source exists and the target
   * does not, so a rerun or an existing target leaves both files untouched.
   */
  public void executeOnModule( TDirectory module ) throws Exception {

    for ( MovePair pair : getMovePairs() ) {

      TFile oldCheckFile = module.file( pair.from );
      TFile newCheckFile = module.file( pair.to );

      if ( oldCheckFile.exists() && !newCheckFile.exists() ) {
        oldCheckFile.moveTo( newCheckFile );
      }
    }
  }

}
