/*
 * Reformats XML files, in place, into the diff-friendly layout when their names match a regular
 * expression inside one directory of a module.
 */
package com.elnovio.tools.format;

import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.XMLFileReformatter;

import java.io.IOException;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class ReformatXMLStep extends ConfigFileFormatStep {
  private final String _description;
  private final String _pattern;

  public ReformatXMLStep(String description, String pattern, String relDir) {
    super(relDir);
    _description = description;
    _pattern = pattern;
  }

  @Override
  public boolean accept(TFile file) {
    // String.matches needs the whole name to match, so "Foo.pcf" passes ".*\.pcf" but
    // "Foo.pcf.bak" does not.
    return file.name().matches(_pattern);
  }

  @Override
  public void doFile(TFile file) throws TIoException {
    try {
      XMLFileReformatter.reformat(file.toJavaFile(), IXMLNodeFormat.DIFF_FRIENDLY);
    } catch (IOException e) {
      // The IOException is wrapped so the failure keeps the file path and fits the TIoException
      // signature of doFile.
      throw new TIoException(file.toPath(), "while reformatting", e);
    }
  }

  @Override
  public String getDescriptionOfFilesToFormat() {
    return _description;
  }
}
