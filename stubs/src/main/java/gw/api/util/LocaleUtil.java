// Stands in for the platform's locale helper: the application's default language, the one
// config.xml names (LanguagesImpl.getDefaultLanguageCode).
package gw.api.util;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.LanguagesImpl;

public final class LocaleUtil {
  private LocaleUtil() {
  }

  public static GWLanguage getDefaultLanguage() {
    return new GWLanguage(((LanguagesImpl) PLDependencies.getLanguages()).getDefaultLanguageCode());
  }
}
