/*
 * Gives a SourcePosition with a fixed file name and with line and column zero.
 */
package com.elnovio.tools.gosudoc.misc;

import com.sun.javadoc.SourcePosition;

import java.io.File;

public class GSDSourcePositionImpl implements SourcePosition {

  public File file() {
    return new File("whatever");
  }

  public int line() {
    return 0;
  }

  public int column() {
    return 0;
  }
}
