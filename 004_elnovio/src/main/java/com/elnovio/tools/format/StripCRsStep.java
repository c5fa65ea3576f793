/*
 * Converts line breaks to UNIX style in each text file, as judged by the default suffix filter,
 * anywhere under the module's config directory.
 */
package com.elnovio.tools.format;

import com.elnovio.commons.util.LineBreakUtil;
import com.elnovio.commons.util.SuffixTextFileFilter;

import java.io.IOException;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class StripCRsStep extends ConfigFileFormatStep {

  private final LineBreakUtil _lineBreakUtil = new LineBreakUtil();

  public StripCRsStep() {
    super("config");
  }

  public boolean accept(TFile file) {
    return SuffixTextFileFilter.DEFAULT_INSTANCE.accept(file);
  }

  public void doFile(TFile file) throws TIoException {
    try {
      _lineBreakUtil.convertFile(file, LineBreakUtil.TextFileFormat.UNIX);
    }
    catch (IOException e) {
      // Wraps the IOException with the file path so it fits the TIoException that doFile is
      // allowed to throw.
      throw new TIoException(file.toPath(), "while stripping CRs", e);
    }
  }

  public String getDescriptionOfFilesToFormat() {
    return "Format ASCII files with UNIX-style line breaks.";
  }
}
