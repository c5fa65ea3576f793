// Stands in for the cotta file library (not served by any registry): a file that is not there.
package net.sf.cotta;

public class TFileNotFoundException extends TIoException {
  public TFileNotFoundException(TPath path) {
    super(path, "File not found");
  }
}
