// Stand-in for the platform's languages of the application: those of the locale factory
// (com.elnovio.commons.metadata.i18n.LocaleFactoryImpl), a folder under config/locale each.
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;

public class LanguagesImpl implements Languages {
  public GWLanguage[] getAllLocales() {
    return MetadataDependencies.getLocaleFactory().getAllLanguages().toArray(new GWLanguage[0]);
  }
}
