// Stands in for the platform's checked print writer: a Writer with print and println, whose
// failed writes throw IOException instead of being kept in an error flag as PrintWriter does.
package com.elnovio.util.io;

import java.io.IOException;
import java.io.Writer;

public class CheckedPrintWriter extends Writer {
  private static final String LINE_SEPARATOR = System.lineSeparator();

  private final Writer _out;

  public CheckedPrintWriter(Writer out) {
    _out = out;
  }

  public void print(Object o) throws IOException {
    _out.write(String.valueOf(o));
  }

  public void println(Object o) throws IOException {
    _out.write(String.valueOf(o));
    _out.write(LINE_SEPARATOR);
  }

  public void println() throws IOException {
    _out.write(LINE_SEPARATOR);
  }

  @Override
  public void write(char[] chars, int offset, int length) throws IOException {
    _out.write(chars, offset, length);
  }

  @Override
  public void flush() throws IOException {
    _out.flush();
  }

  @Override
  public void close() throws IOException {
    _out.close();
  }
}
