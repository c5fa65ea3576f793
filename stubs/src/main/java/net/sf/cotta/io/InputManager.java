// Stands in for the cotta file library (not served by any registry): opens the input stream of
// one file for an InputProcessor, and closes it when the processor is done.
package net.sf.cotta.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class InputManager {
  /** Opens the stream; called at most once. */
  public interface StreamFactory {
    InputStream open() throws IOException;
  }

  private final StreamFactory _factory;
  private InputStream _stream;

  public InputManager(StreamFactory factory) {
    _factory = factory;
  }

  public InputStream inputStream() throws IOException {
    if (_stream == null) {
      _stream = _factory.open();
    }
    return _stream;
  }

  /** A UTF-8 reader on the file. */
  public BufferedReader bufferedReader() throws IOException {
    return new BufferedReader(new InputStreamReader(inputStream(), StandardCharsets.UTF_8));
  }

  /** Runs the processor and closes the stream it opened, even when it fails. */
  public void open(InputProcessor processor) throws IOException {
    try {
      processor.process(this);
    } finally {
      if (_stream != null) {
        _stream.close();
      }
    }
  }
}
