// Stands in for the cotta file library (not served by any registry): reads a file through the
// streams its InputManager opens and closes.
package net.sf.cotta.io;

import java.io.IOException;

public interface InputProcessor {
  void process(InputManager manager) throws IOException;
}
