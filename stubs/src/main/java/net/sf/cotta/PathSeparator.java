// Stands in for the cotta file library (not served by any registry): the separator a path string
// is written with.
package net.sf.cotta;

public enum PathSeparator {
  Unix("/"), Windows("\\");

  private final String _value;

  PathSeparator(String value) {
    _value = value;
  }

  public String value() {
    return _value;
  }
}
