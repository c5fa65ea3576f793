// Stands in for the cotta file library (not served by any registry): opens the output stream of
// one file for an OutputProcessor, and closes it when the processor is done.
package net.sf.cotta.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;

public class OutputManager {
  /** Opens the stream; called at most once. */
  public interface StreamFactory {
    OutputStream open() throws IOException;
  }

  private final StreamFactory _factory;
  private OutputStream _stream;
  private BufferedWriter _writer;

  public OutputManager(StreamFactory factory) {
    _factory = factory;
  }

  public OutputStream outputStream() throws IOException {
    if (_stream == null) {
      _stream = _factory.open();
    }
    return _stream;
  }

  /** A UTF-8 writer on the stream, flushed when the processor is done. */
  public BufferedWriter bufferedWriter() throws IOException {
    if (_writer == null) {
      _writer = new BufferedWriter(new OutputStreamWriter(outputStream(), StandardCharsets.UTF_8));
    }
    return _writer;
  }

  /** Runs the processor and closes the stream it opened, even when it fails. */
  public void open(OutputProcessor processor) throws IOException {
    try {
      processor.process(this);
    } finally {
      if (_writer != null) {
        _writer.flush();
      }
      if (_stream != null) {
        _stream.close();
      }
    }
  }
}
