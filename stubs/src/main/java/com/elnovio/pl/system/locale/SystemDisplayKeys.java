// Stands in for the platform's display keys of the system: the text of a key in the default locale,
// its {0}-style arguments filled in.
package com.elnovio.pl.system.locale;

public interface SystemDisplayKeys {
  String resolve(String key, Object... args);
}
