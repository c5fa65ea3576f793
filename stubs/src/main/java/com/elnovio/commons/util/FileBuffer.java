// Stands in for the platform's file buffer: text written to it is kept in memory, as UTF-8, until it
// is copied to a file, so a generated file is compared with the one on disk before it is replaced.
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
  private boolean _closed;
  private final Writer _writer = new OutputStreamWriter(_bytes, StandardCharsets.UTF_8) {
    @Override
    public void close() throws IOException {
      super.close();
      _closed = true;
    }
  };

  /** The writer that fills the buffer; the buffer holds all that was written, open or closed. */
  public Writer getWriter() {
    return _writer;
  }

  /** Whether the file is missing or holds other bytes than the buffer. */
  public boolean differsFrom(File file) throws IOException {
    return !file.isFile() || !Arrays.equals(Files.readAllBytes(file.toPath()), toByteArray());
  }

  /** Writes the buffer to the file, replacing it; its folder must exist. */
  public void copyTo(File file) throws IOException {
    Files.write(file.toPath(), toByteArray());
  }

  /** Writes the buffer to the file only where it differs; returns whether it did. */
  public boolean copyToIfDiffersFrom(File file) throws IOException {
    if (!differsFrom(file)) {
      return false;
    }
    copyTo(file);
    return true;
  }

  private byte[] toByteArray() throws IOException {
    if (!_closed) {
      _writer.flush();
    }
    return _bytes.toByteArray();
  }
}
