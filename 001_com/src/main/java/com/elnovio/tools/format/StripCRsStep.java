/*
 * Converts line breaks to UNIX style in text files under a module's config directory, choosing the
 * files with the default suffix filter.
 */
package com.elnovio.tools.format;

import gw.pl.util.LineBreakUtil;
import gw.pl.util.SuffixTextFileFilter;

import java.io.IOException;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class StripCRsStep extends ConfigFileFormatStep {
  /**
   * One converter per step instance, reused for every file the walk visits.
   */
  private final LineBreakUtil _lineBreakUtil = new LineBreakUtil();

  public StripCRsStep() {
    super("config");
  }

  @Override
  public boolean accept(TFile file) {
    return SuffixTextFileFilter.DEFAULT_INSTANCE.accept(file);
  }

  @Override
  public void doFile(TFile file) throws TIoException {
    try {
      _lineBreakUtil.convertFile(file, LineBreakUtil.TextFileFormat.UNIX);
    } catch (IOException e) {
      // The IOException becomes a TIoException carrying the file path, as the doFile signature
      // requires.
      throw new TIoException(file.toPath(), "while stripping CRs", e);
    }
  }

  @Override
  public String getDescriptionOfFilesToFormat() {
    return "Format ASCII files with UNIX-style line breaks.";
  }
}
