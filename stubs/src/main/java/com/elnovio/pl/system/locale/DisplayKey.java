// Stands in for the platform's display key: a key of the modules' display.properties, whose text is
// the one of the application's default language (LanguagesImpl), {0}, {1}... filled in as
// MessageFormat fills them. A key the default language does not define stops its use.
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

public class DisplayKey {
  private static Map<String, DisplayKeyValue> _defaultTexts;

  private final String _key;

  /** The key, entered in the map of all keys under its name. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public DisplayKey(Map allKeys, String key) {
    _key = key;
    allKeys.put(key, this);
  }

  public String localize(Object... args) {
    DisplayKeyValue text = defaultTexts().get(_key);
    if (text == null) {
      throw new IllegalStateException("The default language defines no display key " + _key);
    }
    return MessageFormat.format(text.getValue(), args);
  }

  private static synchronized Map<String, DisplayKeyValue> defaultTexts() {
    if (_defaultTexts == null) {
      LanguagesImpl languages = (LanguagesImpl) PLDependencies.getLanguages();
      _defaultTexts = languages.getPropertiesByLocaleMap().getOrDefault(languages.getDefaultLanguageCode(), Collections.emptyMap());
    }
    return _defaultTexts;
  }
}
