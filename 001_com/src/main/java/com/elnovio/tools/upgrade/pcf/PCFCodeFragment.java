/*
 * Holds the unescaped text of one code region of a PCF file, together with the start and end
 * character offsets that region occupied. PCFFile.save uses these offsets to write the edited text
 * back over the same range.
 */
package com.elnovio.tools.upgrade.pcf;

import com.elnovio.tools.upgrade.SourceFile;

public class PCFCodeFragment extends SourceFile {
  private int _start;
  private int _end;
  /**
   * Zero unless set. PCFUpgrader sets it only for "def" attributes.
   */
  private int _offsetCorrection;

  public PCFCodeFragment(int start, int end, String source) {
    super(source);
    _start = start;
    _end = end;
  }

  public int getStart() {
    return _start;
  }

  public int getEnd() {
    return _end;
  }

  public String toString() {
    return _start + "->" + _end + ": " + _source.toString();
  }

  public void setOffsetCorrection(int offset) {
    _offsetCorrection = offset;
  }

  protected int getOffsetCorrection() {
    return _offsetCorrection;
  }
}
