// Stands in for the platform's block run on each cotta file of a walk.
package com.elnovio.commons.file;

import net.sf.cotta.TFile;

public abstract class TFileBlock {
  public abstract void run(TFile file);
}
