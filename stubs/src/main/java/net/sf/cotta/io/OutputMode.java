// Stands in for the cotta file library (not served by any registry): how a file is opened for
// writing.
package net.sf.cotta.io;

public enum OutputMode {
  OVERWRITE, APPEND
}
