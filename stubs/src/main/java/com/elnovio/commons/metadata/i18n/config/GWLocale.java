// Stands in for the platform's locale: one locale of the application, known by its code (e.g.
// en_US), the name of its folder under a module's config/locale, which holds its display keys.
package com.elnovio.commons.metadata.i18n.config;

public final class GWLocale {
  /** The file of a locale folder that holds its display keys. */
  public static final String DISPLAY_KEY_FILE_NAME = "display.properties";

  private final String _code;

  public GWLocale(String code) {
    _code = code;
  }

  public String getCode() {
    return _code;
  }

  /** Its name in English, e.g. "English (United States)" for en_US. */
  public String getName() {
    String[] parts = _code.split("_");
    return new java.util.Locale(parts[0], parts.length > 1 ? parts[1] : "").getDisplayName(java.util.Locale.ENGLISH);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GWLocale && ((GWLocale) o)._code.equals(_code);
  }

  @Override
  public int hashCode() {
    return _code.hashCode();
  }

  @Override
  public String toString() {
    return _code;
  }
}
