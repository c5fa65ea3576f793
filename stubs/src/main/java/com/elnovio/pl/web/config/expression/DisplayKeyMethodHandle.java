// Stand-in for the platform's handle of a PCF expression that is a display key, written
// DisplayKey.get("Key") (with or without arguments).
package com.elnovio.pl.web.config.expression;

import java.util.regex.Pattern;

public class DisplayKeyMethodHandle extends CodeMethodHandle {
  static final Pattern PATTERN = Pattern.compile("DisplayKey\\.get\\(\\s*\"([^\"]+)\"\\s*(,.*)?\\)", Pattern.DOTALL);

  private final String _key;

  public DisplayKeyMethodHandle(String code, String key) {
    super(code);
    _key = key;
  }

  public String getKey() {
    return _key;
  }
}
