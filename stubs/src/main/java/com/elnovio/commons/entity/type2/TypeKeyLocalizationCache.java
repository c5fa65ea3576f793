// Stands in for the platform's cache of typekey localizations: for each language of the
// application, the keys TypeKey.<typelist>.<code> (name) and TypeKeyDescription.<typelist>.<code>
// (description) of config/locale/<language>/typelist.properties, the first module of the module
// path that gives a key winning.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.modules.ConfigFileAccess;

import gw.entity.ITypeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class TypeKeyLocalizationCache {
  private static TypeKeyLocalizationCache _loaded;
  private final Map<GWLanguage, Properties> _properties = new LinkedHashMap<>();

  /** A cache of the application in use, loaded on first use. */
  static synchronized TypeKeyLocalizationCache get() {
    if (_loaded == null) {
      _loaded = new TypeKeyLocalizationCache();
      _loaded.load();
    }
    return _loaded;
  }

  public void load() {
    _properties.clear();
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for (GWLanguage language : MetadataDependencies.getLocaleFactory().getAllLanguages()) {
      Properties merged = new Properties();
      for (String module : access.getAllModuleNames()) {
        File file = new File(access.getModuleRoot(module), CommonsConfigResourceKeys.TYPELIST_PROPERTIES.getBasePath()
            + "/" + language.getCode() + "/" + CommonsConfigResourceKeys.TYPELIST_PROPERTIES.getFileName());
        if (file.isFile()) {
          Properties properties = new Properties();
          try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
          properties.forEach(merged::putIfAbsent);
        }
      }
      _properties.put(language, merged);
    }
  }

  /** The typecode's name in each language that names it, or null when none does. */
  public Map<GWLanguage, String> getNames(String typelist, String code) {
    return byLanguage("TypeKey." + typelist + "." + code);
  }

  /** The typecode's description in each language that gives one, or null when none does. */
  public Map<GWLanguage, String> getDescriptions(String typelist, String code) {
    return byLanguage("TypeKeyDescription." + typelist + "." + code);
  }

  public Map<GWLanguage, String> getNames(ITypeList<?> typelist, String code) {
    return getNames(typelist.getRelativeName(), code);
  }

  public Map<GWLanguage, String> getDescriptions(ITypeList<?> typelist, String code) {
    return getDescriptions(typelist.getRelativeName(), code);
  }

  String getName(String typelist, String code, GWLanguage language) {
    Properties properties = _properties.get(language);
    return properties == null ? null : properties.getProperty("TypeKey." + typelist + "." + code);
  }

  String getDescription(String typelist, String code, GWLanguage language) {
    Properties properties = _properties.get(language);
    return properties == null ? null : properties.getProperty("TypeKeyDescription." + typelist + "." + code);
  }

  private Map<GWLanguage, String> byLanguage(String key) {
    Map<GWLanguage, String> values = new HashMap<>();
    for (Map.Entry<GWLanguage, Properties> entry : _properties.entrySet()) {
      String value = entry.getValue().getProperty(key);
      if (value != null) {
        values.put(entry.getKey(), value);
      }
    }
    return values.isEmpty() ? null : values;
  }
}
