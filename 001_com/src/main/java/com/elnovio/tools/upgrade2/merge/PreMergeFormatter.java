package com.elnovio.tools.upgrade2.merge;

import java.io.IOException;

import net.sf.cotta.TFile;

/**
 * Lays out the three inputs of a merge alike before they are shown side by side, so that a merge
 * tool sees the changes of content rather than of layout. Files are rewritten in place; a missing
 * file is left out.
 */
public interface PreMergeFormatter {
  void format(TFile oldBase, TFile newBase, TFile oldCust) throws IOException;
}
