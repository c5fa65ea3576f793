// Stands in for the platform's stream helper: UTF-8 readers and writers over streams, whole-stream
// reads and closing several streams at once.
package gw.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class StreamUtil {
  private StreamUtil() {
  }

  public static byte[] toBytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  public static String toString(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static Reader getInputStreamReader(InputStream in) {
    return new InputStreamReader(in, StandardCharsets.UTF_8);
  }

  public static Writer getOutputStreamWriter(OutputStream out) {
    return new OutputStreamWriter(out, StandardCharsets.UTF_8);
  }

  /** Reads the stream to its end and closes it. */
  public static byte[] getContent(InputStream in) throws IOException {
    try (InputStream input = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      input.transferTo(out);
      return out.toByteArray();
    }
  }

  /** Copies the stream, read as UTF-8, to the writer to its end, then closes the stream and flushes the writer. */
  public static void copy(InputStream in, Writer out) throws IOException {
    try (Reader reader = getInputStreamReader(in)) {
      reader.transferTo(out);
    }
    out.flush();
  }

  /** Closes each non-null stream; all are tried, and the first failure is thrown afterwards. */
  public static void close(Closeable... closeables) throws IOException {
    IOException first = null;
    for (Closeable c : closeables) {
      if (c == null) {
        continue;
      }
      try {
        c.close();
      } catch (IOException e) {
        if (first == null) {
          first = e;
        }
      }
    }
    if (first != null) {
      throw first;
    }
  }
}
