package com.elnovio.tools.upgrade2.diamond;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

/**
 * Accepts the files whose extension is "xml".
 */
class IsXml implements TFileFilter {
  static final IsXml INSTANCE = new IsXml();

  @Override
  public boolean accept(TFile file) {
    return file.extname().equals("xml");
  }
}
