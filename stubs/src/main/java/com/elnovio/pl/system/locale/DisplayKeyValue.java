// Stands in for the platform's display key value: a key's text in one language. Its string form
// is the text.
package com.elnovio.pl.system.locale;

public final class DisplayKeyValue {
  private final String _value;

  public DisplayKeyValue(String value) {
    _value = value;
  }

  public String getValue() {
    return _value;
  }

  @Override
  public String toString() {
    return _value;
  }
}
