// Stands in for the platform's checked print writer: print and println like a PrintWriter, but a
// failed write throws IOException instead of being kept in an error flag.
package com.elnovio.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

public class CheckedPrintWriter implements Closeable {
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

  public void write(String s) throws IOException {
    _out.write(s);
  }

  public void flush() throws IOException {
    _out.flush();
  }

  public void close() throws IOException {
    _out.close();
  }
}
