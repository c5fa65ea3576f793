// Stands in for the platform's factory of locales and languages: one of each for every folder under
// the modules' config/locale that is named like a locale code (en, en_US), sorted by code.
package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LocaleFactoryImpl {
  private final List<GWLocale> _locales = new ArrayList<>();
  private final List<GWLanguage> _languages = new ArrayList<>();

  public LocaleFactoryImpl() {
    for (String code : readCodes()) {
      _locales.add(new GWLocale(code));
      _languages.add(new GWLanguage(code));
    }
  }

  /** Makes the locales of the application in use the ones MetadataDependencies hands out. */
  public static void init() {
    MetadataDependencies.setLocaleFactory(new LocaleFactoryImpl());
  }

  private static Set<String> readCodes() {
    Set<String> codes = new TreeSet<>();
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    if (access != null) {
      for (String module : access.getAllModuleNames()) {
        File[] folders = new File(access.getModuleRoot(module), "config/locale").listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
          if (folder.getName().matches("[a-z]{2}(_[A-Z]{2})?")) {
            codes.add(folder.getName());
          }
        }
      }
    }
    return codes;
  }

  public List<GWLocale> getAllLocales() {
    return _locales;
  }

  public List<GWLanguage> getAllLanguages() {
    return _languages;
  }
}
