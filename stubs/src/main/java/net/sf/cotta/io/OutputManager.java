// Stands in for the cotta file library (not served by any registry): opens the output stream of
// one file for an OutputProcessor, and closes it when the processor is done.
package net.sf.cotta.io;

import java.io.IOException;
import java.io.OutputStream;

public class OutputManager {
  /** Opens the stream; called at most once. */
  public interface StreamFactory {
    OutputStream open() throws IOException;
  }

  private final StreamFactory _factory;
  private OutputStream _stream;

  public OutputManager(StreamFactory factory) {
    _factory = factory;
  }

  public OutputStream outputStream() throws IOException {
    if (_stream == null) {
      _stream = _factory.open();
    }
    return _stream;
  }

  /** Runs the processor and closes the stream it opened, even when it fails. */
  public void open(OutputProcessor processor) throws IOException {
    try {
      processor.process(this);
    } finally {
      if (_stream != null) {
        _stream.close();
      }
    }
  }
}
