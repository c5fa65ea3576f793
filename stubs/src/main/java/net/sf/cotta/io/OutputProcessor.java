// Stands in for the cotta file library (not served by any registry): writes a file through the
// streams its OutputManager opens and closes.
package net.sf.cotta.io;

import java.io.IOException;

public interface OutputProcessor {
  void process(OutputManager manager) throws IOException;
}
