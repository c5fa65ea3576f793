// Stand-in for the platform's languages of the application (see LanguagesImpl).
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;

public interface Languages {
  /** Every language, by code. */
  GWLanguage[] getAllLocales();
}
