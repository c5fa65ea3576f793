// Stands in for the cotta file library (not served by any registry): is handed each line of a file.
package net.sf.cotta.io;

public interface LineProcessor {
  void process(String line);
}
