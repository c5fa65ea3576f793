// Stands in for the platform's stream that knows a UTF-8 byte order mark: removeBOM skips one at
// the start of the stream, so it is not read as part of the first line.
package gw.pl.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class BOMAwareInputStream extends PushbackInputStream {
  private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

  public BOMAwareInputStream(InputStream in) {
    super(in, UTF8_BOM.length);
  }

  /** Skips the byte order mark at the start of the stream, if there is one; returns this stream. */
  public BOMAwareInputStream removeBOM() throws IOException {
    byte[] start = new byte[UTF8_BOM.length];
    int read = readNBytes(start, 0, start.length);
    if (read != UTF8_BOM.length || start[0] != UTF8_BOM[0] || start[1] != UTF8_BOM[1] || start[2] != UTF8_BOM[2]) {
      unread(start, 0, read);
    }
    return this;
  }
}
