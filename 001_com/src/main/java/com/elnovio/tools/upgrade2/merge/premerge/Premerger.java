package com.elnovio.tools.upgrade2.merge.premerge;

import java.io.IOException;

import net.sf.cotta.TFile;

/**
 * Implementations must leave newCust untouched when returning false, since false means the merge
 * has to be done manually.
 */
public interface Premerger {

  /**
   * Attempts a 3-way merge.
   * If the merge is successful the result is placed into newCust and true is returned.
   * If the merge failed, false is returned and newCust is left as-is. This indicates that the merge needs to be done
   * manually.
   *
   * @param oldBase base to merge from
   * @param newBase base to merge into
   * @param oldCust customized file to merge in
   * @param newCust target customized file to merge into
   * @return true if the merge was successful
   */
  boolean merge(TFile oldBase, TFile newBase, TFile oldCust, TFile newCust) throws IOException;
}
