package com.elnovio.tools.upgrade2.config;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.GWMessageFormat;
import com.elnovio.pl.system.locale.SystemDisplayKeys;

import gw.pl.community.typekey.LanguageType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

import org.apache.commons.lang.StringUtils;

/**
 * This class defines {@link SystemDisplayKeys} for the upgrade process.
 */
public class ConfigUpgradeDisplayKeys implements SystemDisplayKeys {
  /**
   * The key is the code of a locale, and the value is the Properties object associated with the entries in the properties file for
   * that locale.
   */
  private Map<String, Properties> _propertiesByLocale = new HashMap<String, Properties>();

  /**
   * Stays null until pushModule is given a non-null default. Lookups made before that use a null
   * locale code.
   */
  private String _defaultLocale ;
  private String[] _locales;
  private Set<String> _localeSet;


  /**
   * Pushes a new module onto the top of the module stack defining the values for resources used by the display key system.
   *
   * @param module      the module {@link TDirectory directory}.
   * @param defaultLocaleForModule the default locale of the data dictionary being loaded (or null to use the value from the top-most module that defines it)
   * @throws Exception if the push failed.
   */
  public void pushModule(TDirectory module, String defaultLocaleForModule) throws Exception {
    // New values are loaded into the Properties already held for each locale. A key from a later
    // module replaces the same key from an earlier module, and keys found only in earlier modules
    // remain.
    mergeModuleDisplayKeys(module);
    // The locale list is rebuilt from the LanguageType typelist on every push, not from the locale
    // directories found in the module.
    loadModuleLocales();

    // A null argument keeps the default set by an earlier module.
    if (defaultLocaleForModule != null) {
      _defaultLocale = defaultLocaleForModule;
    }
  }

  /**
   * Merges the display key properties file of each locale directory in the module into the {@link #_propertiesByLocale} map.
   * This method is not intended to be called except from pushModule()
   */
  protected void mergeModuleDisplayKeys(TDirectory module) throws IOException {
    TDirectory localesRootDir = module.dir(CommonsConfigResourceKeys.LOCALE_DIR.getPath());
    if (localesRootDir.exists()) {
      for (TDirectory localeDir : localesRootDir.list().dirs()) {
        String localeCode = localeDir.name();
        TFile propertiesFile = localeDir.file(getDisplayKeyFileName());
        if (propertiesFile.exists()) {
          Properties props = _propertiesByLocale.get(localeCode);
          if (props == null) {
            props = new Properties();
          }
          try (InputStream in = propertiesFile.inputStream()) {
            props.load(in);
          }
          _propertiesByLocale.put(localeCode, props);
        }
      }
    }
  }

  /**
   * Initialize locales from the LanguageType typelist.  Stores their codes in the _locales array and the _localeSet set.
   * This method is not intended to be called except from pushModule()
   */
  protected void loadModuleLocales() {
    List<LanguageType> languageTypeList = InternalMethods.asITypeListTypeInternal(LanguageType.TYPE.get()).getTypeKeysRaw(false);
    final List<String> localeCodes = new ArrayList<String>();
    for (LanguageType lt : languageTypeList) {
      localeCodes.add(lt.getCode());
    }
    _locales = localeCodes.toArray(new String[localeCodes.size()]);
    _localeSet = new HashSet<String>(localeCodes);
  }

  public String resolve(String key, Object... args) {
    return resolveForDefaultLocale(key, args);
  }

  public String resolveForDefaultLocale(String key, Object... args) {
    return resolveForLocale(getDefaultLocaleCode(), key, args);
  }

  public String resolveForDefaultLanguage(String key, Object... args) {
    return resolveForLanguage(getDefaultLocaleCode(), key, args);
  }

  /**
   * A key missing from a declared non-default locale is not looked up in the default locale. It
   * goes to resolveForNotInNonDefaultLocale instead.
   */
  public String resolveForLocale(String locale, String key, Object... args) {

    Properties mapForLocale = getLocaleMap(locale);
    if (mapForLocale != null) {
      String value = mapForLocale.getProperty(key);

      if (value != null) {
        return formatProperty(value, args);
      } else {
        // When the default locale itself lacks the key, this falls through to
        // missingDisplayKeyValue.
        if (!StringUtils.equals(getDefaultLocaleCode(), locale)) {
          return resolveForNotInNonDefaultLocale(key);
        }
      }
    }

    return missingDisplayKeyValue(key);
  }

  public String resolveForLanguage(String language, String key, Object... args) {
    return resolveForLocale(language, key, args);
  }

  private Properties getLocaleMap(String locale) {
    // An undeclared locale falls back to the default locale's map. If the default is also
    // undeclared, null is returned, so the recursion goes at most one level deep.
    if (!_localeSet.contains(locale)) {
      if (StringUtils.equals(getDefaultLocaleCode(), locale)) {
        return null;
      } else {
        return getLocaleMap(getDefaultLocaleCode());
      }
    }
    return _propertiesByLocale.get(locale);
  }

  /**
   * Called to resolve the provided key when processing of a string is requested for a non-default locale and it is missing the
   * requested key. The default behavior of this method is to return the missingDisplayKeyValue(key).
   *
   * @param key the key.
   * @return the resolved string.
   */
  protected String resolveForNotInNonDefaultLocale(String key) {
    return missingDisplayKeyValue(key);
  }

  /**
   * Called to resolve the provided key when processing of a string has been requested and no key/value for the supplied value
   * exists.  The default behavior of this method is to return an empty string.
   *
   * @param key the missing key
   * @return the resolved string.
   */
  protected String missingDisplayKeyValue(String key) {
    return "";
  }

  /**
   * Formats a property value from a properties file using {@link GWMessageFormat}.
   *
   * @param value value string from a properties file which may contain MessageFormat arguments
   * @param args  the arguments to the MessageFormat object to process
   * @return the formatted value of the properties file key/value pair
   */
  protected String formatProperty(String value, Object[] args) {
    return GWMessageFormat.format(value, args);
  }

  /**
   * Unlike resolveForLocale, an undeclared locale does not fall back to the default and reports
   * false.
   */
  public boolean existsInLocale(String locale, String key) {
    if (!_localeSet.contains(locale)) {
      return false;
    }
    Properties localeProps = _propertiesByLocale.get(locale);
    return localeProps != null && localeProps.containsKey(key);
  }

  public boolean existsInLanguage(String language, String key) {
    return existsInLocale(language, key);
  }

  public boolean exists(String key) {
    return existsInLocale(getDefaultLocaleCode(), key);
  }

  protected String getDefaultLocaleCode() {
    return _defaultLocale;
  }

  public String[] getDeclaredLocaleCodes() {
    return _locales;
  }

  public Set<GWLocale> getAvailableLocales() {
    throw new UnsupportedOperationException();
  }

  public Set<GWLanguage> getAvailableLanguages() {
    throw new UnsupportedOperationException();
  }

  protected String getDisplayKeyFilePrefix() {
    return null;
  }

  public String getDisplayKeyFileName() {
    // With the prefix "productmodel", the name is "productmodel." followed by
    // GWLocale.DISPLAY_KEY_FILE_NAME.
    if (getDisplayKeyFilePrefix() != null) {
      return getDisplayKeyFilePrefix() + "." + GWLocale.DISPLAY_KEY_FILE_NAME;
    }
    return GWLocale.DISPLAY_KEY_FILE_NAME;
  }

  public void clearDisplayKeyMap() {

    throw new UnsupportedOperationException();
  }
}
