/*
 * Mutable text buffer for one source file, read and edited through parsed-element locations.
 */
package com.elnovio.tools.upgrade;

import gw.lang.parser.IParsedElement;

public class SourceFile {
  protected StringBuilder _source;

  public SourceFile(String source) {
    _source = new StringBuilder(source);
  }

  public String getText(IParsedElement pe) {
    // Locations shift by getOffsetCorrection, zero here, and the extent is inclusive: offset 10
    // and extent 14 return the five characters at indices 10 to 14.
    int offset = pe.getLocation().getOffset() - getOffsetCorrection();
    int extent = pe.getLocation().getExtent() - getOffsetCorrection();
    return _source.substring(offset, extent + 1);
  }

  public String getText() {
    return _source.toString();
  }

  public void replace(IParsedElement pe, String replacement) {
    int offset = pe.getLocation().getOffset() - getOffsetCorrection();
    int extent = pe.getLocation().getExtent() + 1 - getOffsetCorrection(); // the extent is inclusive, so add 1 for the exclusive end index
    // The replacement may differ in length, which shifts all later text.
    _source.replace(offset, extent, replacement);
  }

  protected int getOffsetCorrection() {
    return 0;
  }

}
