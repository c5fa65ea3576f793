// Stands in for the platform's language: one language the application is translated into, known
// by its code (e.g. en_US), the name of its folder under a module's config/locale.
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.MetadataDependencies;

public final class GWLanguage {
  private final String _code;

  public GWLanguage(String code) {
    _code = code;
  }

  /** The application's language of that code, or null when it has none such. */
  public static GWLanguage parseLocaleCode(String code) {
    for (GWLanguage language : MetadataDependencies.getLocaleFactory().getAllLanguages()) {
      if (language.getCode().equals(code)) {
        return language;
      }
    }
    return null;
  }

  public String getCode() {
    return _code;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GWLanguage && ((GWLanguage) o)._code.equals(_code);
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
