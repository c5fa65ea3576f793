// Stands in for the platform's public display key access: a display key's text in the default
// language (see com.elnovio.pl.system.locale.DisplayKey).
package gw.api.locale;

import java.util.HashMap;

public final class DisplayKey {
  private DisplayKey() {
  }

  public static String get(String key, Object... args) {
    return new com.elnovio.pl.system.locale.DisplayKey(new HashMap<>(), key).localize(args);
  }
}
