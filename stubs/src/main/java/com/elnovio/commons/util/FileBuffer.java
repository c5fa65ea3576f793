// Stands in for the platform's file buffer: text written to it is held in memory (UTF-8) until it
// is copied to a file, so a generated file is rewritten only when its content changes.
package com.elnovio.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FileBuffer {
  private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
  private final Writer _writer = new OutputStreamWriter(_bytes, StandardCharsets.UTF_8) {
    private boolean _closed;

    @Override
    public void flush() throws IOException {
      if (!_closed) {
        super.flush();
      }
    }

    @Override
    public void close() throws IOException {
      if (!_closed) {
        super.close();
        _closed = true;
      }
    }
  };

  /** The writer into the buffer; closing it is allowed before the buffer is copied. */
  public Writer getWriter() {
    return _writer;
  }

  /** Whether the file is missing or holds other bytes than the buffer. */
  public boolean differsFrom(File file) throws IOException {
    return !file.isFile() || !Arrays.equals(getBytes(), Files.readAllBytes(file.toPath()));
  }

  /** Writes the buffer to the file, replacing it. */
  public void copyTo(File file) throws IOException {
    Files.write(file.toPath(), getBytes());
  }

  public void copyToIfDiffersFrom(File file) throws IOException {
    if (differsFrom(file)) {
      copyTo(file);
    }
  }

  private byte[] getBytes() throws IOException {
    _writer.flush();
    return _bytes.toByteArray();
  }
}
